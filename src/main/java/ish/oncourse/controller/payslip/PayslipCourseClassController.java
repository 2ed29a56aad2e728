/*
 * Drives the course-class grouping on a payslip under a PayslipEditController. Through
 * getValueForKey it gives its line view a date-range string and a description made of the unique
 * code and the course name. The date range comes from the first and last entries of getDatesFor,
 * and the start date leaves out the year when both ends fall in the same year.
 */
package ish.oncourse.controller.payslip;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipCourseClassLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class PayslipCourseClassController extends PayslipsGroupingController<CourseClass> {

	public static final String CLASS_DATES_KEY = "classDates";
	public static final String CLASS_DESCRIPTION_KEY = "classDescription";
	private static final String DATE_FORMAT_STRING = "EEE dd MMM";
	private static final String DATE_FORMAT_WITH_YEAR_STRING = "EEE dd MMM yy";
	public static final String SUBHEADINGS_DESCRIPTION_KEY = "subheadingsDescription";
	
	/**
	 * A null date gives an empty string, and the year is included only when full is true; a new
	 * SimpleDateFormat is made on each call.
	 */
	private static String formattedDate(Date date, boolean full) {
		if (date == null) {
			return "";
		} else if (!full) {
			return new SimpleDateFormat(DATE_FORMAT_STRING).format(date);
		} else {
			return new SimpleDateFormat(DATE_FORMAT_WITH_YEAR_STRING).format(date);			
		}
	}

	private static boolean isSameYear(Date startDate, Date endDate) {
		// Both dates are truncated to the start of their year, so any two dates in the same
		// calendar year compare equal.
		Date startYear = DateUtils.truncate(startDate, Calendar.YEAR);
		Date endYear = DateUtils.truncate(endDate, Calendar.YEAR);
		return startYear.equals(endYear);
	}

	public PayslipCourseClassController(ViewController parent, CayenneContext context, CourseClass record) throws IllegalStateException, NullPointerException {
		super(parent, context, record, false);
	}

	public String getClassDates() {
		StringBuilder buff = new StringBuilder();
		Date startDate = null;
		Date endDate = null;
		List<Date> datesFor = new ArrayList<Date>(getDatesFor());
		// The first entry is the start and the last is the end, in the order getDatesFor returns
		// them. With a single date there is no end.
		if (datesFor.size() > 0) {
			startDate = datesFor.get(0);
			if (datesFor.size() > 1) {
				endDate = datesFor.get(datesFor.size()-1);
			}
		}
		if (startDate != null) {
			// The start carries its year when it stands alone or when the years differ. With both
			// ends in one year, only the end shows the year, after the en dash. With no dates the
			// result is empty.
			buff.append(formattedDate(startDate, (endDate == null || !isSameYear(startDate, endDate))));
			if (endDate != null) {
				buff.append("\u2013");
				buff.append(formattedDate(endDate, true));
			}
		}
		return buff.toString();
	}

	public String getClassDescription() {
		StringBuilder buff = new StringBuilder();
		// The description is the unique code, a space, then the course name, so the record and its
		// course must be present.
		buff.append(getRecord().getUniqueCode()).append(' ');
		buff.append(getRecord().getCourse().getName());
		return buff.toString();
	}

	@Override
	public String getEntityName() {
		return "Course class";
	}

	@Override
	public PayslipCourseClassLine getLineView() {
		return (PayslipCourseClassLine) super.getLineView();
	}
	
	@Override
	public String getRecordDescription() {
		return null;
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (CLASS_DATES_KEY.equals(key)) {
			return getClassDates();
		} else if (CLASS_DESCRIPTION_KEY.equals(key)) {
			return getClassDescription();
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	protected void init() {
		setLineView(new PayslipCourseClassLine(this,
				getParentController().getAllViewLines()));
		super.init();
	}

	@Override
	public void select() {
	}

	@Override
	public PayslipEditController getParentController() {
		return (PayslipEditController) super.getParentController();
	}
}
