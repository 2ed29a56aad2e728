package ish.oncourse.util.export.avetmiss7;

import ish.common.types.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00100, the prior educational achievement file: a line for each student with a stated prior qualification,
 * which the client file flags with Y.
 */
public class Avetmiss100Factory extends AvetmissFactory {

	public Avetmiss100Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of the prior educational achievement of a student, if the student has one stated.
	 */
	public void createLine(Student student) {
		AvetmissStudentPriorEducation priorEducation = student.getPriorEducationCode();
		// An unknown, unchosen or NONE prior education gives no line at all.
		if (priorEducation == null || AvetmissStudentPriorEducation.DEFAULT_POPUP_OPTION.equals(priorEducation)
				|| AvetmissStudentPriorEducation.NONE.equals(priorEducation)) {
			return;
		}
		String code;
		// The code is three characters and follows the ten-character student number. Any other
		// stated value, including one added to the type later, falls to 990.
		switch (priorEducation) {
			case BACHELOR:
				code = "008";
				break;
			case ADVANCED_DIPLOMA:
				code = "410";
				break;
			case DIPLOMA:
				code = "420";
				break;
			case CERTIFICATE_IV:
				code = "511";
				break;
			case CERTIFICATE_III:
				code = "514";
				break;
			case CERTIFICATE_II:
				code = "521";
				break;
			case CERTIFICATE_I:
				code = "524";
				break;
			default:
				// miscellaneous education
				code = "990";
		}
		putLine(student, padField(10, String.valueOf(student.getStudentNumber())) + code);
	}
}
