package ish.oncourse.cayenne;

import org.apache.cayenne.ExtendedEnumeration;

/**
 * Identifies the kind of a tagged record. The database value is what tag relations and tag requirements store in
 * their entityIdentifier column.
 */
public enum TaggableClasses implements ExtendedEnumeration {

	/**
	 * These numbers are stored in the database; changing or reusing one changes what stored rows
	 * mean.
	 */
	CONTACT(1),
	STUDENT(2),
	TUTOR(3),
	COURSE(4),
	COURSE_CLASS(5),
	SITE(6),
	ROOM(7),
	ATTACHMENT_INFO(8),
	TAG(9),
	MESSAGE(10),
	REPORT(11);

	private final Integer databaseValue;

	private TaggableClasses(int databaseValue) {
		this.databaseValue = databaseValue;
	}

	@Override
	public Integer getDatabaseValue() {
		return databaseValue;
	}
}
