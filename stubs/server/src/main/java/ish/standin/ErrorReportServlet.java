// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Receives the error reports the client posts (see {@link ish.util.Log4jHTTPAppender}) and stores each as a text file
 * in a folder.
 */
public class ErrorReportServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ErrorReportServlet.class);

	private static final String[] FIELDS = { "version", "customer", "info", "email", "notes", "log" };

	private final File folder;

	ErrorReportServlet(File folder) {
		this.folder = folder;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		StringBuilder report = new StringBuilder();
		for (String field : FIELDS) {
			String value = request.getParameter(field);
			report.append(field).append(": ").append(value == null ? "" : value).append('\n');
		}
		File file = StandInServer.store(folder, "error-", report.toString());
		logger.info("stored the error report " + file);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
