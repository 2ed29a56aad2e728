package ish.security;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

/**
 * Looks up users and groups in an LDAP directory (through JNDI): users by their user name attribute, groups by their
 * name attribute, both below the base DN and within the configured search filters; a user belongs to a group if the
 * group's member attribute holds the user's DN, or for POSIX style groups the user name.
 */
public class LdapAuthConnection {

	private static final Logger logger = Logger.getLogger(LdapAuthConnection.class);

	private static final String CONNECT_TIMEOUT_MILLIS = "10000";

	private final String url;
	private final String baseDn;
	private final String usernameAttr;
	private String bindUserDn;
	private String bindUserPassword;
	private String groupMemberAttr;
	private String groupNameAttr;
	private String groupSearchFilter;
	private String userSearchFilter;

	/**
	 * @param host the directory server
	 * @param port its port; the protocol's default (389, or 636 with SSL) if null
	 * @param security "ssl" for an SSL connection, else a plain one
	 * @param baseDn the DN below which users and groups are searched
	 * @param usernameAttr the attribute of a user entry holding the user name, e.g. "uid"
	 */
	public LdapAuthConnection(String host, Integer port, String security, String baseDn, String usernameAttr) {
		boolean ssl = "ssl".equalsIgnoreCase(security);
		this.url = (ssl ? "ldaps://" : "ldap://") + host + ":" + (port == null ? (ssl ? 636 : 389) : port);
		this.baseDn = baseDn == null ? "" : baseDn;
		this.usernameAttr = usernameAttr;
	}

	/**
	 * Sets the user the searches are made as; without one they are anonymous.
	 */
	public void setBindUser(String dn, String password) {
		this.bindUserDn = dn;
		this.bindUserPassword = password;
	}

	/** @param groupMemberAttr the attribute of a group entry listing its members, e.g. "member" or "memberUid" */
	public void setGroupMemberAttr(String groupMemberAttr) {
		this.groupMemberAttr = groupMemberAttr;
	}

	/** @param groupNameAttr the attribute of a group entry holding its name, e.g. "cn" */
	public void setGroupNameAttr(String groupNameAttr) {
		this.groupNameAttr = groupNameAttr;
	}

	/** @param groupSearchFilter the filter group entries match, e.g. "(objectClass=groupOfNames)" */
	public void setGroupSearchFilter(String groupSearchFilter) {
		this.groupSearchFilter = groupSearchFilter;
	}

	/** @param userSearchFilter the filter user entries match, e.g. "(objectClass=person)" */
	public void setUserSearchFilter(String userSearchFilter) {
		this.userSearchFilter = userSearchFilter;
	}

	/**
	 * @return true if the server can be reached and bound to
	 */
	public boolean testLdapConnection() {
		try {
			connect().close();
			return true;
		} catch (NamingException e) {
			logger.warn("cannot connect to " + url, e);
			return false;
		}
	}

	/**
	 * @return the DN of the user of the name, or null if there is none
	 * @throws NamingException if the directory cannot be searched
	 */
	public LdapName findUser(String username) throws NamingException {
		return find(userSearchFilter, usernameAttr, username);
	}

	/**
	 * @return true if the directory accepts the password of the user; an empty password never does, as the directory
	 *         would take it for an anonymous bind
	 * @throws NamingException if the directory cannot be reached
	 */
	public boolean authenticate(LdapName user, String password) throws NamingException {
		if (password == null || password.length() == 0) {
			return false;
		}
		String dn = bindUserDn;
		String dnPassword = bindUserPassword;
		setBindUser(user.toString(), password);
		try {
			connect().close();
			return true;
		} catch (AuthenticationException e) {
			return false;
		} finally {
			setBindUser(dn, dnPassword);
		}
	}

	/**
	 * @return the DN of the group of the name, or null if there is none
	 * @throws NamingException if the directory cannot be searched
	 */
	public LdapName findGroup(String groupName) throws NamingException {
		return find(groupSearchFilter, groupNameAttr, groupName);
	}

	/**
	 * @return true if the group's member attribute holds the user's DN
	 * @throws NamingException if the group cannot be read
	 */
	public boolean authorise(LdapName user, LdapName group) throws NamingException {
		for (Object member : members(group)) {
			try {
				if (user.equals(new LdapName(member.toString()))) {
					return true;
				}
			} catch (NamingException notDn) {
				// a member value that is not a DN does not name this user
			}
		}
		return false;
	}

	/**
	 * @return true if the group's member attribute holds the user name (POSIX groups)
	 * @throws NamingException if the group cannot be read
	 */
	public boolean authorisePosixUser(String username, LdapName group) throws NamingException {
		for (Object member : members(group)) {
			if (member.toString().equals(username)) {
				return true;
			}
		}
		return false;
	}

	private DirContext connect() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		env.put("com.sun.jndi.ldap.connect.timeout", CONNECT_TIMEOUT_MILLIS);
		if (bindUserDn != null && bindUserDn.length() > 0) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, bindUserDn);
			env.put(Context.SECURITY_CREDENTIALS, bindUserPassword == null ? "" : bindUserPassword);
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		return new InitialDirContext(env);
	}

	private LdapName find(String entryFilter, String nameAttr, String name) throws NamingException {
		if (name == null || nameAttr == null) {
			return null;
		}
		String filter = "(" + nameAttr + "={0})";
		if (entryFilter != null && entryFilter.trim().length() > 0) {
			String f = entryFilter.trim();
			filter = "(&" + (f.startsWith("(") ? f : "(" + f + ")") + filter + ")";
		}
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(new String[0]);
		controls.setCountLimit(1);
		DirContext context = connect();
		try {
			NamingEnumeration<SearchResult> results = context.search(baseDn, filter, new Object[] { name }, controls);
			return results.hasMore() ? new LdapName(results.next().getNameInNamespace()) : null;
		} finally {
			context.close();
		}
	}

	private List<Object> members(LdapName group) throws NamingException {
		List<Object> result = new ArrayList<Object>();
		DirContext context = connect();
		try {
			Attribute attribute = context.getAttributes(group, new String[] { groupMemberAttr }).get(groupMemberAttr);
			if (attribute != null) {
				NamingEnumeration<?> values = attribute.getAll();
				while (values.hasMore()) {
					result.add(values.next());
				}
			}
		} finally {
			context.close();
		}
		return result;
	}
}
