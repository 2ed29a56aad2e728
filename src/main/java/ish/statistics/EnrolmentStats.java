package ish.statistics;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A snapshot of the college's enrolment figures for the dashboard: one text value per {@link EnrolmentStatsField},
 * and the enrolment and revenue graphs of the past 28 days as image bytes. Sent by the server.
 */
public class EnrolmentStats implements Serializable {

	/**
	 * Kept fixed so stats serialized by the server stay readable by the client.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The figures shown on the dashboard, with the key of the label showing each and the text around the value.
	 */
	public enum EnrolmentStatsField {
		/**
		 * The value sits between the prefix and the suffix: REVENUE_TODAY with value "120" reads
		 * "$120 today".
		 */
		ENROLMENTS_TODAY("stats_enrolments_today", "", " today"),
		ENROLMENTS_WEEK("stats_enrolments_week", "", " this week"),
		ENROLMENTS_MONTH("stats_enrolments_month", "", " this month"),
		ENROLMENTS_WEB("stats_enrolments_web", "", " online this month"),
		REVENUE_TODAY("stats_revenue_today", "$", " today"),
		REVENUE_WEEK("stats_revenue_week", "$", " this week"),
		REVENUE_MONTH("stats_revenue_month", "$", " this month"),
		REVENUE_WEB("stats_revenue_web", "$", " online this month"),
		CLASSES_IN_DEVELOPMENT("stats_classes_in_development", "", " in development"),
		CLASSES_OPEN("stats_classes_open", "", " open for enrolment"),
		CLASSES_COMMENCED("stats_classes_commenced", "", " commenced"),
		CLASSES_CANCELLED("stats_classes_cancelled", "", " cancelled"),
		CLASSES_COMPLETED("stats_classes_completed", "", " completed"),
		COUNT_CONTACTS("stats_count_contacts", "", " contacts"),
		COUNT_ENROLMENTS("stats_count_enrolments", "", " enrolments"),
		/**
		 * These have no surrounding text; the value is the whole text shown.
		 */
		WAITLISTED_COURSE1("stats_waitlisted_course1", "", ""),
		WAITLISTED_COURSE2("stats_waitlisted_course2", "", ""),
		WAITLISTED_COURSE3("stats_waitlisted_course3", "", ""),
		ENROLMENT_RECENT1("stats_enrolment_recent1", "", ""),
		ENROLMENT_RECENT2("stats_enrolment_recent2", "", ""),
		ENROLMENT_RECENT3("stats_enrolment_recent3", "", "");

		private final String guiKey;
		private final String displayPrefix;
		private final String displaySuffix;

		private EnrolmentStatsField(String guiKey, String displayPrefix, String displaySuffix) {
			this.guiKey = guiKey;
			this.displayPrefix = displayPrefix;
			this.displaySuffix = displaySuffix;
		}

		/**
		 * @return the property key of the dashboard label showing this figure
		 */
		public String getGuiKey() {
			return guiKey;
		}

		public String getDisplayPrefix() {
			return displayPrefix;
		}

		public String getDisplaySuffix() {
			return displaySuffix;
		}
	}

	// keyed by field name, so the map travels as plain strings
	private HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * Both graphs stay null until the server sets them.
	 */
	private byte[] enrolmentsGraph;
	private byte[] revenueGraph;

	/**
	 * @return the value of the field, or null if it was not computed
	 */
	public String getValue(EnrolmentStatsField field) {
		// Keyed by the constant's name, so renaming a constant loses values in objects serialized
		// under the old name.
		return values.get(field.name());
	}

	public void setValue(EnrolmentStatsField field, String value) {
		// A null value is stored as is, and reads back the same as a value never computed.
		values.put(field.name(), value);
	}

	/**
	 * @return the image (PNG bytes) of the enrolments per day of the past 28 days
	 */
	public byte[] getEnrolmentsGraph() {
		return enrolmentsGraph;
	}

	public void setEnrolmentsGraph(byte[] enrolmentsGraph) {
		this.enrolmentsGraph = enrolmentsGraph;
	}

	/**
	 * @return the image (PNG bytes) of the revenue per day of the past 28 days
	 */
	public byte[] getRevenueGraph() {
		return revenueGraph;
	}

	public void setRevenueGraph(byte[] revenueGraph) {
		this.revenueGraph = revenueGraph;
	}
}
