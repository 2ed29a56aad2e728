/*
 * Sends the client's secure remote calls to the server over Hessian, one Java method per remote
 * operation. ContextManager.createDataChannel builds it with a factory that already holds the
 * user's login and password. Each call after that carries the session cookie that ContextManager
 * holds. Every operation finds its method on SecureRemoteServiceInterface by reflection, hands it
 * to HessianProxy.invoke, and casts the reply to the expected type.
 */
package ish.oncourse;

import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;

import ish.export.ExportParameter;
import ish.export.ExportResult;
import ish.messaging.MessageParameter;
import ish.print.PrintRequest;
import ish.print.PrintResult;
import ish.servlet.SecureRemoteServiceInterface;
import ish.statistics.EnrolmentStats;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.server.UID;

public class AngelServerSecureProxy extends HessianProxy {

	/**
	 * Throws MalformedURLException when the server string plus the secure servlet path does not
	 * form a URL; ContextManager rethrows it as a RuntimeException.
	 */
	protected AngelServerSecureProxy(String url, HessianProxyFactory factory) throws MalformedURLException {
		super(new URL(url), factory);
	}

	@Override
	protected void addRequestHeaders(URLConnection conn) {
		// The base headers are added first. ContextManager then adds the JSESSIONID cookie, but
		// only once a session id is known. Last comes the gzip request.
		super.addRequestHeaders(conn);
		ContextManager.addRequestHeaders(conn);
		conn.addRequestProperty("Accept-Encoding", "gzip");
	}
	
	
	public void logout(String pSessionId) {
		try {
			// The remote method is found by name and parameter types. A renamed or retyped
			// interface method fails here at call time with NoSuchMethodException, not at compile
			// time.
			invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("logout",String.class),new Object[]{pSessionId});
		} catch (Throwable e) {
			// Any failure, whether reflection, network or server-side, comes back as an unchecked
			// RuntimeException with the cause inside, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public ExportResult export(ExportParameter expParam) {
		try {
			return (ExportResult)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("export",ExportParameter.class),new Object[]{expParam});
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public EnrolmentStats getStatistics() {
		try {
			return (EnrolmentStats)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("getStatistics"),new Object[0]);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public boolean ping(String pSessionId) {
		try {
			// The Boolean reply is unboxed to the primitive return type.
			return (Boolean)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("ping",String.class),new Object[]{pSessionId});
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public boolean sendMessage(MessageParameter messageParam) {
		try {
			return (Boolean)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("sendMessage",MessageParameter.class),new Object[]{messageParam});
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	
	public boolean print(PrintRequest printRequest) {
		try {
			return (Boolean)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("print",PrintRequest.class),new Object[]{printRequest});
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	
	public PrintResult getPrintResult(UID pRequestUID) {
		try {
			// The UID is the key of an earlier print request; the server uses it to look up that
			// request's result.
			return (PrintResult)invoke(SecureRemoteServiceInterface.class, SecureRemoteServiceInterface.class.getMethod("getPrintResult",UID.class),new Object[]{pRequestUID});
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
