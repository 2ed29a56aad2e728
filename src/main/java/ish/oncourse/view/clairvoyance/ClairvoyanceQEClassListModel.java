package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.CourseClass;
import ish.view.components.clairvoyance.ClairvoyanceListModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;

/**
 * Classes offered for quick enrolment by their code, typed as "course code" or "course code-class
 * code": classes not cancelled that have not ended, sorted by course and class code.
 */
public class ClairvoyanceQEClassListModel extends ClairvoyanceListModel {

	private static final long serialVersionUID = 1L;

	@Override
	protected Expression createQualifier(String text) {
		// Only the first dash splits the text; a course code that itself holds a dash cannot be
		// typed in full.
		int dash = text.indexOf('-');
		// "ABC-1" matches course code "ABC" exactly, ignoring case, and class codes starting with
		// "1". "ABC" alone matches every course code starting with "ABC".
		Expression result = dash < 0 ? ExpressionFactory.likeIgnoreCaseExp("course.code", text + "%") : ExpressionFactory
				.likeIgnoreCaseExp("course.code", text.substring(0, dash)).andExp(
						ExpressionFactory.likeIgnoreCaseExp("code", text.substring(dash + 1) + "%"));
		// Always applied, so cancelled and finished classes never appear, whatever is typed.
		return result.andExp(ExpressionFactory.matchExp("isCancelled", Boolean.FALSE)).andExp(
				CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate());
	}

	@Override
	protected List<Ordering> createOrderings() {
		List<Ordering> result = new ArrayList<Ordering>();
		result.add(new Ordering("course.code", SortOrder.ASCENDING_INSENSITIVE));
		result.add(new Ordering("code", SortOrder.ASCENDING_INSENSITIVE));
		return result;
	}
}
