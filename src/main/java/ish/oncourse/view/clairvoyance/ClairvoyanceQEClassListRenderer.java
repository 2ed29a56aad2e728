package ish.oncourse.view.clairvoyance;

import ish.oncourse.cayenne.PersistentObjectI;
import ish.util.DateFormatter;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.text.ParseException;

/**
 * Shows a class offered for quick enrolment as its code, course name and start date; a course as its
 * display property.
 */
public class ClairvoyanceQEClassListRenderer extends ClairvoyanceListRenderer {

	private static final long serialVersionUID = 1L;

	private final DateFormatter dateFormatter = new DateFormatter();

	@Override
	protected String describe(PersistentObjectI record) {
		// Any other record, such as a course, is described the way the base renderer does it.
		if (!(record instanceof ish.oncourse.cayenne.CourseClass)) {
			return super.describe(record);
		}
		StringBuilder result = new StringBuilder(text(record, "uniqueCode")).append("  ").append(text(record, "course.name"));
		Object start = record.getValueForKey("startDateTime");
		if (start != null) {
			try {
				result.append("  ").append(dateFormatter.valueToString(start));
			} catch (ParseException e) {
				result.append("  ").append(start);
			}
		}
		return result.toString();
	}
}
