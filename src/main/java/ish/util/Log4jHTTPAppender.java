package ish.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.CyclicBuffer;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * Appender that keeps the most recent log events and, when asked by a subclass (typically after an error the user
 * chose to report), posts them as an error report to the address set in the system property {@value #URL_PROPERTY}.
 * <p>
 * The report is an HTTP POST of a form (application/x-www-form-urlencoded, UTF-8) with the fields {@code version},
 * {@code customer}, {@code info}, {@code email}, {@code notes} and {@code log} (the recent events, oldest first,
 * formatted by the layout).
 */
public abstract class Log4jHTTPAppender extends AppenderSkeleton {

	private static final Logger logger = Logger.getLogger(Log4jHTTPAppender.class);

	/** the system property holding the address error reports are posted to */
	public static final String URL_PROPERTY = "errorReportURL";

	/**
	 * Only the newest 256 events are kept; older ones drop out of the report.
	 */
	private static final int BUFFER_SIZE = 256;

	/** decides which events are errors worth a report: by default those of level ERROR and above */
	protected TriggeringEventEvaluator evaluator = new TriggeringEventEvaluator() {
		public boolean isTriggeringEvent(LoggingEvent event) {
			return event.getLevel().isGreaterOrEqual(Level.ERROR);
		}
	};

	private final CyclicBuffer buffer = new CyclicBuffer(BUFFER_SIZE);

	@Override
	protected void append(LoggingEvent event) {
		// fix the values taken from the logging thread now, as the report is sent later from another one
		event.getThreadName();
		event.getNDC();
		event.getMDCCopy();
		// The throwable's text is rendered now, while the event's data is at hand.
		event.getThrowableStrRep();
		// The buffer is read under the same lock in formatEvents, which may run on another thread.
		synchronized (buffer) {
			buffer.add(event);
		}
	}

	/**
	 * Posts the error report. A failure is logged as a warning (not as an error, which would ask for another report).
	 *
	 * @return true when the report was received
	 */
	public boolean sendLog(String senderEmail, String notes) {
		String address = System.getProperty(URL_PROPERTY);
		if (address == null || address.trim().length() == 0) {
			logger.warn("the error report was not sent: no address is set in the system property " + URL_PROPERTY);
			return false;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("version", getApplicationVersion());
		fields.put("customer", getCustomerIdentificationName());
		fields.put("info", getAdditionalInfo());
		fields.put("email", senderEmail);
		fields.put("notes", notes);
		fields.put("log", formatEvents());
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// Fields go out in insertion order. Only the values are encoded, since the field names
			// are plain ASCII.
			body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=');
			// A null value is sent as an empty field.
			body.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address.trim()).openConnection();
			// Times are in milliseconds: 10 s to connect and 20 s to wait for the reply.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the status sends the request and waits for the reply. Any 2xx status, such
			// as 200 or 204, counts as received.
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status / 100 != 2) {
				logger.warn("the error report was refused by " + address + ": HTTP " + status);
				return false;
			}
			return true;
		} catch (IOException e) {
			logger.warn("the error report could not be sent to " + address, e);
			return false;
		}
	}

	private String formatEvents() {
		// Without a layout set, each event shows its date, level padded to five characters,
		// thread, logger and message.
		Layout format = layout != null ? layout : new PatternLayout("%d %-5p [%t] %c - %m%n");
		StringBuilder result = new StringBuilder();
		synchronized (buffer) {
			for (int i = 0; i < buffer.length(); i++) {
				LoggingEvent event = buffer.get(i);
				result.append(format.format(event));
				// When the layout leaves out the throwable, the stack trace is appended line by
				// line so the report still has it.
				if (format.ignoresThrowable() && event.getThrowableStrRep() != null) {
					for (String line : event.getThrowableStrRep()) {
						result.append(line).append(RuntimeUtil.LINE_SEPARATOR);
					}
				}
			}
		}
		return result.toString();
	}

	/** @return the version of the application that reports */
	public abstract String getApplicationVersion();

	/** @return the name of the customer that reports */
	public abstract String getCustomerIdentificationName();

	/** @return more facts for the report, e.g. the user logged in */
	public abstract String getAdditionalInfo();

	/**
	 * No layout is required, because formatEvents falls back to its own pattern.
	 */
	public boolean requiresLayout() {
		return false;
	}

	public void close() {
		// AppenderSkeleton then stops passing events to append. The buffer is kept, so a report
		// can still be sent.
		closed = true;
	}
}
