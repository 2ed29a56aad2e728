/*
 * An attendance entity that adds two computed keys to its key-value lookup, one giving the icon of
 * the attendance type and one giving the note icon, and starts new records as unmarked. Static
 * helpers map types and notes to icons, and a nested read-only lookup exposes the type icons under
 * legend keys.
 */
package ish.oncourse.cayenne;

import ish.common.types.AttendanceType;
import ish.foundation.KeyValueCoding;
import ish.oncourse.cayenne.glue._Attendance;
import ish.oncourse.common.ResourcesUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * The attendance of a student at a session.
 */
public class Attendance extends _Attendance {

	private static final long serialVersionUID = 1L;

	public static final ImageIcon ATTENDED = ResourcesUtil.imageIcon("/resources/images/attendance/attended.png");
	public static final ImageIcon ABSENT_WITH_REASON = ResourcesUtil.imageIcon("/resources/images/attendance/absent_with_reason.png");
	public static final ImageIcon ABSENT_NO_REASON = ResourcesUtil.imageIcon("/resources/images/attendance/absent_no_reason.png");
	public static final ImageIcon PARTIAL_ATTENDANCE = ResourcesUtil.imageIcon("/resources/images/attendance/partial.png");
	public static final ImageIcon NOT_MARKED = ResourcesUtil.imageIcon("/resources/images/attendance/not_marked.png");
	public static final ImageIcon HAS_NOTE = ResourcesUtil.imageIcon("/resources/images/attendance/note.png");
	public static final ImageIcon NO_NOTE = ResourcesUtil.imageIcon("/resources/images/attendance/no_note.png");

	/**
	 * These are the key names of the two computed values; they are added to allPropertyKeys and
	 * resolved in getValueForKey.
	 */
	public static final String ATTENDANCE_ICON = "attendance_icon";
	public static final String HAS_NOTE_PROPERTY = "has_note";

	/**
	 * Holds the stored keys followed by the two computed keys, fixed as an unmodifiable set.
	 */
	public static final Set<String> allPropertyKeys;

	static {
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(ATTENDANCE_ICON);
		propkeys.add(HAS_NOTE_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return the icon of the attendance type; not marked for none
	 */
	public static ImageIcon getIconForType(AttendanceType type) {
		// equals is called on the constant, so a null type falls through to NOT_MARKED, as do
		// UNMARKED and any other unlisted type.
		if (AttendanceType.ATTENDED.equals(type)) {
			return ATTENDED;
		} else if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type)) {
			return ABSENT_WITH_REASON;
		} else if (AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(type)) {
			return ABSENT_NO_REASON;
		} else if (AttendanceType.PARTIAL.equals(type)) {
			return PARTIAL_ATTENDANCE;
		}
		return NOT_MARKED;
	}

	/**
	 * @return the note icon when the note is not empty, otherwise NO_NOTE
	 */
	public static ImageIcon getNoteIcon(String note) {
		// Whitespace counts as empty: "  " gives NO_NOTE, while "late" gives HAS_NOTE.
		return note == null || note.trim().length() == 0 ? NO_NOTE : HAS_NOTE;
	}

	/**
	 * The attendance icons by key, for views that show them as a legend.
	 */
	public static class ImageKVC implements KeyValueCoding {

		public static final Map<String, ImageIcon> IMAGES_PER_KEY;

		static {
			// The linked map keeps insertion order, so iterating the legend yields attended first
			// and not marked last; the note icons are not included.
			Map<String, ImageIcon> images = new LinkedHashMap<String, ImageIcon>();
			images.put("attendance_attended_icon", ATTENDED);
			images.put("attendance_absent_with_reason_icon", ABSENT_WITH_REASON);
			images.put("attendance_absent_no_reason_icon", ABSENT_NO_REASON);
			images.put("attendance_partial_icon", PARTIAL_ATTENDANCE);
			images.put("attendance_not_marked_icon", NOT_MARKED);
			IMAGES_PER_KEY = Collections.unmodifiableMap(images);
		}

		@Override
		public Object getValueForKey(String key) {
			return IMAGES_PER_KEY.get(key);
		}

		@Override
		public void setValueForKey(Object value, String key) {
			// Writes are refused for every key, which keeps the legend fixed.
			throw new IllegalArgumentException("The attendance icons cannot be changed: " + key);
		}
	}

	/**
	 * @return the contact of the student
	 */
	public Contact getContact_2() {
		// Returns null when no student is linked, instead of failing on the missing student.
		return getStudent() == null ? null : getStudent().getContact();
	}

	@Override
	public Object getValueForKey(String key) {
		// The computed keys are answered here before the inherited lookup, which handles every
		// other key.
		if (ATTENDANCE_ICON.equals(key)) {
			return getIconForType(getAttendanceType());
		} else if (HAS_NOTE_PROPERTY.equals(key)) {
			return getNoteIcon(getNote());
		}
		return super.getValueForKey(key);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Only a null type is defaulted, so a type set before creation survives.
		if (getAttendanceType() == null) {
			setAttendanceType(AttendanceType.UNMARKED);
		}
	}
}
