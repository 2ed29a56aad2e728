package ish.oncourse.util.export.avetmiss7;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00060, the subject file: a line for each subject of the outcomes, which is the unit of competency or module of
 * an outcome, or the course of an outcome without one.
 */
public class Avetmiss060Factory extends AvetmissFactory {

	public Avetmiss060Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of the subject of an outcome, once per subject.
	 */
	public void createLine(Outcome outcome) {
		Module module = outcome.getModule();
		// Modules and courses each get a single line, kept apart by their own records.
		if (module != null) {
			if (hasLine(module)) {
				return;
			}
			StringBuilder line = new StringBuilder();
			// subject flag: C for a unit of competency, M for a module
			line.append(Boolean.TRUE.equals(module.getIsModule()) ? "M" : "C");
			line.append(upperPadField(12, module.getNationalCode()));
			line.append(upperPadField(100, module.getTitle()));
			// A module without a usable field of education gets a blank field instead of a
			// fallback code.
			line.append(fieldOfEducation(module.getFieldOfEducation(), ""));
			// Every module is reported as VET.
			line.append("Y");
			// Missing nominal hours are written as 0.
			line.append(padField(4, module.getNominalHours() == null ? 0 : module.getNominalHours().intValue()));
			putLine(module, line);
		} else {
			Course course = outcome.getEnrolment().getCourseClass().getCourse();
			if (hasLine(course)) {
				return;
			}
			// A course is always reported with the module flag.
			StringBuilder line = new StringBuilder("M");
			line.append(upperPadField(12, course.getCode()));
			line.append(upperPadField(100, course.getName()));
			// a course without a field of education is "mixed field programmes"
			line.append(fieldOfEducation(course.getFieldOfEducation(), "129999"));
			line.append(flag(course.getIsVET()));
			line.append(padField(4, course.getReportableHours() == null ? 0 : course.getReportableHours().intValue()));
			putLine(course, line);
		}
	}

	/**
	 * @return the field of education of at least 4 digits, filled to 6 with 9s, or the fallback
	 */
	private static String fieldOfEducation(String field, String fallback) {
		// A null field, or one shorter than 4 characters, takes the fallback.
		return field != null && field.length() >= 4 ? padField(6, field, '9') : padField(6, fallback);
	}
}
