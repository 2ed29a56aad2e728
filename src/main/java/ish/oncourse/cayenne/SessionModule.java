package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SessionModule;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A module of the training plan of a session. Shown once per module for a class, with the dates of the first and last sessions
 * of the class that cover the module.
 */
public class SessionModule extends _SessionModule {

	private static final long serialVersionUID = 1L;

	public static final String MODULE_START_DATE = "module_start_date";
	public static final String MODULE_END_DATE = "module_end_date";

	public static final Set<String> allPropertyKeys;

	static {
		// The generated keys are kept in order, both date keys are added, and the set is made
		// read-only.
		Set<String> propkeys = new LinkedHashSet<String>(_PropertyKeys);
		propkeys.add(MODULE_START_DATE);
		propkeys.add(MODULE_END_DATE);
		allPropertyKeys = Collections.unmodifiableSet(propkeys);
	}

	/**
	 * @return the start of the first (or the end of the last) session of the class with this module
	 */
	private Date getModuleDate(boolean first) {
		Date result = null;
		// Without a session, or with a session outside any class, there is no date.
		if (getSession() == null || getSession().getCourseClass() == null) {
			return null;
		}
		for (Session session : getSession().getCourseClass().getSessions()) {
			Date date = first ? session.getStartDatetime() : session.getEndDatetime();
			// Sessions without the module or without the date are skipped. The start is the
			// earliest start and the end is the latest end. For example, sessions on 1–2 March and
			// 5–6 March give 1 March and 6 March. The result stays null if no session qualifies.
			if (date != null && session.hasModule(getModule()) && (result == null || (first ? date.before(result) : date.after(result)))) {
				result = date;
			}
		}
		return result;
	}

	@Override
	public Object getValueForKey(String key) {
		if (MODULE_START_DATE.equals(key)) {
			return getModuleDate(true);
		} else if (MODULE_END_DATE.equals(key)) {
			return getModuleDate(false);
		}
		return super.getValueForKey(key);
	}

	public static Class<?> getDataTypeForKey(String key) {
		// This static method hides the generated one. Both derived keys are Date.
		if (MODULE_START_DATE.equals(key) || MODULE_END_DATE.equals(key)) {
			return Date.class;
		}
		return _SessionModule.getDataTypeForKey(key);
	}
}
