// A plain stand-in for the program's server, which is not part of this code.
package ish.standin;

import ish.util.SecurityUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.cayenne.CayenneDataObject;
import org.apache.cayenne.configuration.web.WebUtil;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Lets a request through only with the HTTP BASIC credentials of an active SystemUser (the password checked against
 * the stored hash); any other request is answered 401 with a BASIC challenge. Once checked, the login is kept in the
 * HTTP session, whose later requests with the same login pass (so a user who changes the password keeps the session).
 */
public class BasicAuthFilter implements Filter {

	private static final Logger logger = Logger.getLogger(BasicAuthFilter.class);

	private static final String LOGIN = BasicAuthFilter.class.getName() + ".login";

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest http = (HttpServletRequest) request;
		if (isAuthorised(http)) {
			chain.doFilter(request, response);
		} else {
			logger.info("refused a request without a valid login from " + request.getRemoteAddr());
			HttpServletResponse refusal = (HttpServletResponse) response;
			refusal.setHeader("WWW-Authenticate", "Basic realm=\"server\"");
			refusal.sendError(HttpServletResponse.SC_UNAUTHORIZED, "wrong login or password");
		}
	}

	private boolean isAuthorised(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return false;
		}
		String login = credentials.substring(0, colon);
		HttpSession session = request.getSession(false);
		if (session != null && login.equals(session.getAttribute(LOGIN))) {
			return true;
		}
		SelectQuery query = new SelectQuery("SystemUser", ExpressionFactory.matchExp("login", login));
		@SuppressWarnings("unchecked")
		List<CayenneDataObject> users = WebUtil.getCayenneRuntime(request.getServletContext()).getContext().performQuery(query);
		if (users.size() == 1 && Boolean.TRUE.equals(users.get(0).readProperty("isActive"))
				&& SecurityUtil.checkPassword(credentials.substring(colon + 1), (String) users.get(0).readProperty("password"))) {
			request.getSession(true).setAttribute(LOGIN, login);
			return true;
		}
		return false;
	}

	public void destroy() {
	}
}
