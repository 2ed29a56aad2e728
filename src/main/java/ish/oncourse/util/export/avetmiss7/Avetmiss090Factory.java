package ish.oncourse.util.export.avetmiss7;

import ish.common.types.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.util.Map;

/**
 * NAT00090, the disability file: a line for each student with a disability of a stated type, which the client file
 * flags with Y.
 */
public class Avetmiss090Factory extends AvetmissFactory {

	public Avetmiss090Factory(Map<Class<? extends AvetmissFactory>, AvetmissFactory> factories, ExportJurisdiction jurisdiction) {
		super(factories, jurisdiction);
	}

	/**
	 * Creates the line of the disability of a student, if the student has one of a stated type.
	 */
	public void createLine(Student student) {
		AvetmissStudentDisabilityType disability = student.getDisabilityType();
		// An unknown, unchosen or NONE disability gives no line at all.
		if (disability == null || AvetmissStudentDisabilityType.DEFAULT_POPUP_OPTION.equals(disability)
				|| AvetmissStudentDisabilityType.NONE.equals(disability)) {
			return;
		}
		// the codes are 11 (hearing) to 19 (other): the database values 1 to 9, plus 10
		int value = disability.getDatabaseValue();
		// For example, database value 3 is written as 13. Any value outside 1 to 9 is written as
		// 99.
		putLine(student, padField(10, String.valueOf(student.getStudentNumber())) + (value >= 1 && value <= 9 ? 10 + value : 99));
	}
}
