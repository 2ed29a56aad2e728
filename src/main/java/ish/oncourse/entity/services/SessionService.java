package ish.oncourse.entity.services;

import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.util.DurationFormatter;

import java.math.BigDecimal;

/**
 * Durations and tutor attendance of a session. Injected into Session.
 */
public class SessionService {

	/**
	 * @return the time from start to end in milliseconds, or null if either is not set
	 */
	public Long getDuration(Session session) {
		if (session.getStartDatetime() == null || session.getEndDatetime() == null) {
			return null;
		}
		// The duration is negative when the end is before the start.
		return session.getEndDatetime().getTime() - session.getStartDatetime().getTime();
	}

	/**
	 * @return the time from start to end in hours, zero if either is not set
	 */
	public BigDecimal getDurationInHours(Session session) {
		Long duration = getDuration(session);
		// An unset start or end gives zero, the same result as a session of no length.
		return duration == null ? BigDecimal.ZERO : DurationFormatter.parseDurationInHours(duration);
	}

	/**
	 * @return the attendance of the session's tutors that belongs to the tutor role, or null if the role's tutor is not
	 *         on the session
	 */
	public TutorAttendance getTutorAttendanceForRole(Session session, CourseClassTutor tutorRole) {
		for (TutorAttendance attendance : session.getSessionTutors()) {
			// A null role never matches. The first attendance of the role is returned.
			if (tutorRole != null && tutorRole.equals(attendance.getCourseClassTutor())) {
				return attendance;
			}
		}
		return null;
	}
}
