package ish.view.calendar;

import ish.common.types.SessionRepetitionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.miginfocom.calendar.activity.AbstractActivity;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;

/**
 * The sessions a class is about to get, shown in the calendar before they are created: the first one, repeated count
 * times every interval units of the repetition type, leaving out occurrences on a Saturday or Sunday when weekends are
 * skipped (the first session is always kept). It also carries whether they clash with something, and the message
 * telling what.
 */
public class ProposedActivity extends AbstractActivity implements ISHActivity {

	private static final String SUMMARY = "Proposed session";
	private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private final int interval;
	private final SessionRepetitionType repeat;
	private final int count;
	private final boolean skipWeekends;
	private boolean isClashing = false;
	private String message = "";

	/**
	 * @param start start of the first session
	 * @param end end of the first session
	 */
	public ProposedActivity(Date start, Date end, int interval, SessionRepetitionType repeat, int count, boolean skipWeekends,
			TimeZone timeZone) {
		super(new ImmutableDateRange(start, end, false, timeZone, null));
		this.interval = interval;
		this.repeat = repeat;
		this.count = count;
		this.skipWeekends = skipWeekends;
		setSummary(SUMMARY);
		setRecurrence(new SessionsRecurrence());
	}

	/**
	 * @return the range from the start of the first session to the end of the last one
	 */
	public ImmutableDateRange dateRangeForAllSessions() {
		List<MutableDateRange> ranges = getRecurrence().getDateRanges(getBaseDateRange(), null, true);
		DateRangeI last = ranges.get(ranges.size() - 1);
		return new ImmutableDateRange(getBaseDateRange().getStartTime(), last.getEndTime(), false, getBaseDateRange().getStart()
				.getTimeZone(), null);
	}

	/**
	 * @return true when one of the proposed sessions overlaps the range (ranges that only touch do not)
	 */
	public boolean intersects(ImmutableDateRange range) {
		return !getRecurrence().getDateRanges(getBaseDateRange(), range, true).isEmpty();
	}

	public boolean getIsClashing() {
		return isClashing;
	}

	public void setIsClashing(boolean isClashing) {
		this.isClashing = isClashing;
	}

	/**
	 * @return the HTML describing the proposed sessions and their clashes
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHTMLInTooltip() {
		return "<html>" + (message == null || message.isEmpty() ? SUMMARY : message) + "</html>";
	}

	/**
	 * The occurrences of the proposed sessions, stepped as the timetable steps them when it creates the sessions.
	 */
	private class SessionsRecurrence implements Recurrence {

		public ArrayList<MutableDateRange> getDateRanges(DateRangeI base, DateRangeI within, boolean overlapping) {
			ArrayList<MutableDateRange> ranges = new ArrayList<MutableDateRange>();
			long length = base.getEndMillis() - base.getStartMillis();
			int field = repeat == null ? -1 : repeat.getDatabaseValue();
			int sessions = field < 0 ? 1 : count;
			Calendar c = base.getStart();
			long lastKept = c.getTimeInMillis();
			for (int i = 0; i < sessions; i++) {
				if (i > 0) {
					c.add(field, interval);
					int day = c.get(Calendar.DAY_OF_WEEK);
					if (skipWeekends && (day == Calendar.SATURDAY || day == Calendar.SUNDAY)) {
						// steps that only ever land on weekends (e.g. every 7 days from a Saturday) end the sessions
						if (c.getTimeInMillis() - lastKept > WEEK_MILLIS) {
							break;
						}
						i--;
						continue;
					}
					lastKept = c.getTimeInMillis();
				}
				// later sessions start later still (a zero length range still takes a session starting at its instant)
				if (within != null && c.getTimeInMillis() >= within.getEndMillis() && c.getTimeInMillis() > within.getStartMillis()) {
					break;
				}
				DateRange r = new DateRange(c.getTime(), new Date(c.getTimeInMillis() + length), false, c.getTimeZone(), null);
				if (within == null || (overlapping ? r.isOverlapping(within) : within.isContaining(r.getStartMillis(), false))) {
					ranges.add(r);
				}
			}
			return ranges;
		}
	}
}
