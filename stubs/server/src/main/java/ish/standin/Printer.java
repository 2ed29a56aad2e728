// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.persistence.CommonPreferenceController;
import ish.print.PrintRequest;
import ish.print.PrintRequest.PrintRecord;
import ish.print.PrintResult;
import ish.print.PrintResult.ResultType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

/**
 * A plain report renderer: prints, in the background, a PDF that lists the request's parameters (e.g. the date range)
 * and then each requested record's printable values under the report's name, on the first page of the background the
 * user chose for the report (if any), and keeps the progress and the result of each request by its UID until the
 * finished result is fetched.
 */
class Printer {

	private static final Logger logger = Logger.getLogger(Printer.class);

	private static final float MARGIN = 50, LEADING = 14;
	private static final int LINE_LENGTH = 95;

	private final StandInServlet servlet;
	private final Map<UID, PrintResult> results = new ConcurrentHashMap<UID, PrintResult>();

	Printer(StandInServlet servlet) {
		this.servlet = servlet;
	}

	/**
	 * Starts rendering the request.
	 */
	boolean print(final PrintRequest request) {
		final PrintResult result = new PrintResult();
		results.put(request.getUID(), result);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result.setResult(render(request, result));
					result.setProgress(100);
					result.setResultType(ResultType.SUCCESS);
				} catch (Exception e) {
					logger.error("printing " + request + " failed", e);
					result.setError("The report could not be printed: " + e.getMessage());
					result.setResultType(ResultType.FAILED);
				}
			}
		}, "print " + request.getUID());
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * @return the state of the request; a finished result is handed out once
	 */
	PrintResult getPrintResult(UID uid) {
		PrintResult result = results.get(uid);
		if (result == null) {
			result = new PrintResult();
			result.setResultType(ResultType.FAILED);
			result.setError("There is no print request " + uid + " on the server.");
		} else if (ResultType.RESULTS_FINISHED.contains(result.getResultType())) {
			results.remove(uid);
		}
		return result;
	}

	private byte[] render(PrintRequest request, PrintResult result) throws IOException {
		ObjectContext context = servlet.getRuntime().getContext();
		@SuppressWarnings("unchecked")
		List<CayenneDataObject> reports = context.performQuery(new SelectQuery("Report", ExpressionFactory.matchExp("keyCode",
				request.getReportCode())));
		String title = reports.isEmpty() || reports.get(0).readProperty("name") == null ? request.getReportCode() : (String) reports.get(0)
				.readProperty("name");

		PDFont font = PDType1Font.HELVETICA;
		try (PDDocument document = new PDDocument(); PDDocument background = background(context, request.getReportCode())) {
			Page page = new Page(document, background == null ? null : new LayerUtility(document).importPageAsForm(background, 0));
			page.line(PDType1Font.HELVETICA_BOLD, 16, title);
			for (Map.Entry<String, Object> parameter : new TreeMap<String, Object>(request.getValues()).entrySet()) {
				if (parameter.getValue() != null) {
					Object value = parameter.getValue() instanceof Date ? new SimpleDateFormat("d MMM yyyy HH:mm").format(parameter.getValue())
							: parameter.getValue();
					for (String line : wrap(parameter.getKey() + ": " + value)) {
						page.line(font, 10, line);
					}
				}
			}
			page.line(font, 10, "");
			List<PrintRecord> records = request.getRecords();
			for (int i = 0; i < records.size(); i++) {
				PrintRecord record = records.get(i);
				page.line(PDType1Font.HELVETICA_BOLD, 11, record.getEntity() + (record.getId() == null ? " (not saved)" : " " + record.getId()));
				for (Map.Entry<String, Object> value : new TreeMap<String, Object>(record.getValues()).entrySet()) {
					if (value.getValue() != null) {
						for (String line : wrap(value.getKey() + ": " + value.getValue())) {
							page.line(font, 10, line);
						}
					}
				}
				page.line(font, 10, "");
				result.setProgress((i + 1) * 99 / records.size());
			}
			page.close();
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			document.save(pdf);
			return pdf.toByteArray();
		}
	}

	/**
	 * @return the background chosen for the report (kept in the shared preference the client sets), or null
	 */
	private static PDDocument background(ObjectContext context, String reportCode) throws IOException {
		@SuppressWarnings("unchecked")
		List<CayenneDataObject> preferences = context.performQuery(new SelectQuery("Preference", ExpressionFactory.matchExp("name",
				CommonPreferenceController.REPORT_OVERLAY_PREFIX + reportCode).andExp(ExpressionFactory.matchExp("user", null))));
		String id = preferences.isEmpty() ? null : (String) preferences.get(0).readProperty("value");
		CayenneDataObject overlay = StringUtils.isBlank(id) ? null : (CayenneDataObject) DataObjectUtils.objectForPK(context, "ReportOverlay",
				Long.valueOf(id.trim()));
		return overlay == null ? null : PDDocument.load((byte[]) overlay.readProperty("overlay"));
	}

	private static List<String> wrap(String text) {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.split("\r?\n")) {
			do {
				lines.add(paragraph.substring(0, Math.min(LINE_LENGTH, paragraph.length())));
				paragraph = paragraph.substring(Math.min(LINE_LENGTH, paragraph.length()));
			} while (paragraph.length() > 0);
		}
		return lines;
	}

	/**
	 * Writes lines down A4 pages, starting a new page when one is full, each on the background if there is one.
	 */
	private static class Page {

		private final PDDocument document;
		private final PDFormXObject background;
		private PDPageContentStream stream;
		private float y;

		Page(PDDocument document, PDFormXObject background) {
			this.document = document;
			this.background = background;
		}

		void line(PDFont font, float size, String text) throws IOException {
			if (stream == null || y < MARGIN) {
				close();
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				stream = new PDPageContentStream(document, page);
				if (background != null) {
					stream.drawForm(background);
				}
				y = PDRectangle.A4.getHeight() - MARGIN;
			}
			stream.beginText();
			stream.setFont(font, size);
			stream.newLineAtOffset(MARGIN, y);
			stream.showText(printable(font, text));
			stream.endText();
			y -= LEADING;
		}

		void close() throws IOException {
			if (stream != null) {
				stream.close();
			}
		}

		/** replaces the characters the font cannot show */
		private static String printable(PDFont font, String text) throws IOException {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				String character = text.substring(i, i + 1);
				try {
					font.encode(character);
					result.append(character);
				} catch (IllegalArgumentException e) {
					result.append('?');
				}
			}
			return result.toString();
		}
	}
}
