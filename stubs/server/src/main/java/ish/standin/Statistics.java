// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.common.types.EnrolmentStatus;
import ish.common.types.PaymentSource;
import ish.math.Money;
import ish.statistics.EnrolmentStats;
import ish.statistics.EnrolmentStats.EnrolmentStatsField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.SQLTemplate;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

/**
 * Computes the dashboard figures from the database: enrolments (not failed or cancelled) and revenue (invoice lines, ex
 * tax) of today, this week, this month and online this month; the classes by state; the totals; the three courses with
 * the longest waiting lists; the three latest enrolments; and the graphs of enrolments and revenue per day of the
 * past 28 days.
 */
class Statistics {

	private static final int DAYS = 28;

	private final ObjectContext context;
	private final Date today;
	private final Date week;
	private final Date month;
	private final Date graphStart;
	private final EnrolmentStats stats = new EnrolmentStats();

	Statistics(ObjectContext context) {
		this.context = context;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		today = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
		graphStart = calendar.getTime();
		calendar.setTime(today);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		month = calendar.getTime();
		calendar.setTime(today);
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		week = calendar.getTime();
	}

	EnrolmentStats compute() throws IOException {
		Date since = Collections.min(Arrays.asList(graphStart, week, month));

		int[] enrolmentsPerDay = new int[DAYS];
		int[] enrolments = new int[4];
		SelectQuery query = new SelectQuery("Enrolment", ExpressionFactory.greaterOrEqualExp("createdOn", since).andExp(
				ExpressionFactory.inExp("status", EnrolmentStatus.STATUSES_LEGIT)));
		for (CayenneDataObject enrolment : fetch(query)) {
			Date created = (Date) enrolment.readProperty("createdOn");
			count(enrolments, created, PaymentSource.SOURCE_WEB.equals(enrolment.readProperty("source")));
			addToDay(enrolmentsPerDay, created, 1);
		}
		int[] revenuePerDay = new int[DAYS];
		Money[] revenue = { Money.ZERO, Money.ZERO, Money.ZERO, Money.ZERO };
		for (CayenneDataObject line : fetch(new SelectQuery("InvoiceLine", ExpressionFactory.greaterOrEqualExp("createdOn", since)))) {
			Money amount = money(line.readProperty("priceEachExTax")).subtract(money(line.readProperty("discountEachExTax")));
			BigDecimal quantity = (BigDecimal) line.readProperty("quantity");
			amount = amount.multiply(quantity == null ? BigDecimal.ONE : quantity);
			Date created = (Date) line.readProperty("createdOn");
			boolean web = PaymentSource.SOURCE_WEB.equals(line.readNestedProperty("invoice.source"));
			for (int period = 0; period < 4; period++) {
				if (inPeriod(period, created, web)) {
					revenue[period] = revenue[period].add(amount);
				}
			}
			addToDay(revenuePerDay, created, amount.intValue());
		}
		DecimalFormat currency = new DecimalFormat("#,##0.00");
		EnrolmentStatsField[] enrolmentFields = { EnrolmentStatsField.ENROLMENTS_TODAY, EnrolmentStatsField.ENROLMENTS_WEEK,
				EnrolmentStatsField.ENROLMENTS_MONTH, EnrolmentStatsField.ENROLMENTS_WEB };
		EnrolmentStatsField[] revenueFields = { EnrolmentStatsField.REVENUE_TODAY, EnrolmentStatsField.REVENUE_WEEK,
				EnrolmentStatsField.REVENUE_MONTH, EnrolmentStatsField.REVENUE_WEB };
		for (int period = 0; period < 4; period++) {
			stats.setValue(enrolmentFields[period], String.valueOf(enrolments[period]));
			stats.setValue(revenueFields[period], currency.format(revenue[period].toBigDecimal()));
		}

		countClasses();
		stats.setValue(EnrolmentStatsField.COUNT_CONTACTS, String.valueOf(count("Contact")));
		stats.setValue(EnrolmentStatsField.COUNT_ENROLMENTS, String.valueOf(count("Enrolment")));
		topWaitingLists();
		recentEnrolments();
		stats.setEnrolmentsGraph(graph(enrolmentsPerDay, new Color(70, 110, 170)));
		stats.setRevenueGraph(graph(revenuePerDay, new Color(80, 150, 80)));
		return stats;
	}

	/**
	 * Counts the classes: cancelled; else not active (in development); else not started (open); else not ended
	 * (commenced); else completed.
	 */
	private void countClasses() {
		int cancelled = 0, development = 0, open = 0, commenced = 0, completed = 0;
		Date now = new Date();
		for (CayenneDataObject courseClass : fetch(new SelectQuery("CourseClass"))) {
			Date start = (Date) courseClass.readProperty("startDateTime");
			Date end = (Date) courseClass.readProperty("endDateTime");
			if (Boolean.TRUE.equals(courseClass.readProperty("isCancelled"))) {
				cancelled++;
			} else if (!Boolean.TRUE.equals(courseClass.readProperty("isActive"))) {
				development++;
			} else if (start == null || start.after(now)) {
				open++;
			} else if (end == null || end.after(now)) {
				commenced++;
			} else {
				completed++;
			}
		}
		stats.setValue(EnrolmentStatsField.CLASSES_CANCELLED, String.valueOf(cancelled));
		stats.setValue(EnrolmentStatsField.CLASSES_IN_DEVELOPMENT, String.valueOf(development));
		stats.setValue(EnrolmentStatsField.CLASSES_OPEN, String.valueOf(open));
		stats.setValue(EnrolmentStatsField.CLASSES_COMMENCED, String.valueOf(commenced));
		stats.setValue(EnrolmentStatsField.CLASSES_COMPLETED, String.valueOf(completed));
	}

	/**
	 * The three courses with the most students waiting, as "course name (students)".
	 */
	private void topWaitingLists() {
		final Map<String, Integer> waiting = new HashMap<String, Integer>();
		for (CayenneDataObject list : fetch(new SelectQuery("WaitingList"))) {
			String course = String.valueOf(list.readNestedProperty("course.name"));
			Integer students = (Integer) list.readProperty("studentCount");
			Integer before = waiting.get(course);
			waiting.put(course, (before == null ? 0 : before) + (students == null ? 1 : students));
		}
		List<String> courses = new ArrayList<String>(waiting.keySet());
		courses.sort((a, b) -> waiting.get(b) - waiting.get(a));
		EnrolmentStatsField[] fields = { EnrolmentStatsField.WAITLISTED_COURSE1, EnrolmentStatsField.WAITLISTED_COURSE2,
				EnrolmentStatsField.WAITLISTED_COURSE3 };
		for (int i = 0; i < fields.length; i++) {
			stats.setValue(fields[i], i < courses.size() ? courses.get(i) + " (" + waiting.get(courses.get(i)) + ")" : "");
		}
	}

	/**
	 * The three latest enrolments, as "student name: course name (class code)".
	 */
	private void recentEnrolments() {
		SelectQuery query = new SelectQuery("Enrolment");
		query.addOrdering("createdOn", SortOrder.DESCENDING);
		query.setFetchLimit(3);
		List<CayenneDataObject> latest = fetch(query);
		EnrolmentStatsField[] fields = { EnrolmentStatsField.ENROLMENT_RECENT1, EnrolmentStatsField.ENROLMENT_RECENT2,
				EnrolmentStatsField.ENROLMENT_RECENT3 };
		for (int i = 0; i < fields.length; i++) {
			CayenneDataObject e = i < latest.size() ? latest.get(i) : null;
			stats.setValue(fields[i], e == null ? "" : e.readNestedProperty("student.contact.firstName") + " "
					+ e.readNestedProperty("student.contact.lastName") + ": " + e.readNestedProperty("courseClass.course.name") + " ("
					+ e.readNestedProperty("courseClass.course.code") + "-" + e.readNestedProperty("courseClass.code") + ")");
		}
	}

	private long count(String entity) {
		return scalar(context, entity, "COUNT(*)").longValue();
	}

	/**
	 * @return the value of the SQL expression (e.g. "COUNT(*)") over the table of the entity
	 */
	static Number scalar(ObjectContext context, String entity, String expression) {
		ObjEntity objEntity = context.getEntityResolver().getObjEntity(entity);
		SQLTemplate query = new SQLTemplate(objEntity.getDataMap(), "SELECT " + expression + " AS V FROM " + objEntity.getDbEntityName(), true);
		return (Number) ((Map<?, ?>) context.performQuery(query).get(0)).values().iterator().next();
	}

	/** periods: 0 today, 1 this week, 2 this month, 3 online this month */
	private boolean inPeriod(int period, Date created, boolean web) {
		Date start = period == 0 ? today : period == 1 ? week : month;
		return created != null && !created.before(start) && (period < 3 || web);
	}

	private void count(int[] counts, Date created, boolean web) {
		for (int period = 0; period < 4; period++) {
			if (inPeriod(period, created, web)) {
				counts[period]++;
			}
		}
	}

	private void addToDay(int[] perDay, Date created, int amount) {
		if (created != null && !created.before(graphStart)) {
			int day = (int) Math.round((startOfDay(created).getTime() - graphStart.getTime()) / 86400000.0);
			if (day >= 0 && day < DAYS) {
				perDay[day] += amount;
			}
		}
	}

	private static Date startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * @return a PNG bar chart of the values, oldest day on the left, as high as the dashboard lays it out
	 */
	private static byte[] graph(int[] values, Color color) throws IOException {
		int barWidth = 8, height = 40;
		BufferedImage image = new BufferedImage(values.length * barWidth, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		int max = 1;
		for (int value : values) {
			max = Math.max(max, value);
		}
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(0, height - 1, image.getWidth(), height - 1);
		g.setColor(color);
		for (int i = 0; i < values.length; i++) {
			int bar = Math.max(0, values[i]) * (height - 2) / max;
			g.fillRect(i * barWidth + 1, height - 1 - bar, barWidth - 2, bar);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Money money(Object value) {
		return value instanceof Money ? (Money) value : Money.ZERO;
	}

	@SuppressWarnings("unchecked")
	private List<CayenneDataObject> fetch(SelectQuery query) {
		return context.performQuery(query);
	}
}
