/*
 * Tests the current LDAP settings by looking up and binding a user, then reports which security
 * roles that user would receive. The LDAP settings are read from the owning preference controller
 * each time the test button is pressed, and the username and password come from this controller's
 * own view. Each outcome is shown in a modal dialog, and the window closes after a failed login or
 * a finished test.
 */
package ish.oncourse.controller.preference;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.LdapUserAccessTestView;
import ish.security.LdapAuthConnection;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapName;

import org.apache.cayenne.query.SelectQuery;

/**
 * Tests the LDAP preferences by authenticating a user and listing the roles
 * found for that user.
 */
public class LdapUserAccessTestController extends ViewController
{
    /**
     * USERNAME and PASSWORD are the view keys for the entered credentials, and TEST_ACTION is the
     * property key of the component that starts the test.
     */
    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";

    public static final String TEST_ACTION = "testAction";

    /**
     * Source of every ldap.* and services.ldap.authorisation value used by the test.
     */
    PreferenceViewController prefViewController;

    public LdapUserAccessTestController(PreferenceViewController prefViewController)
    {
        this.prefViewController = prefViewController;
    }

    @Override
    public String getPreferenceIdentifier()
    {
        return "UserAccessTest";
    }

    @Override
    public void setFrameTitle(ViewController controller)
    {
        getFrame().setTitle("Testing user access");
    }

    @Override
    protected void init()
    {
        setViewPanel(new LdapUserAccessTestView(this), "CONTROL_PANEL_NONE");
        super.init();
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Only a CustomComponent whose property key is TEST_ACTION runs the test; other events go
        // to the superclass.
        if (evt.getSource() instanceof CustomComponent)
        {
            CustomComponent c = (CustomComponent) evt.getSource();

            if (TEST_ACTION.equals(c.getPropertyKey()))
            {
                try
                {
                    // Host, port, security mode, base DN and username attribute are cast from the
                    // preference values; a value of the wrong type throws and is reported by the
                    // catch below.
                    LdapAuthConnection ldapConnection = new LdapAuthConnection((String) prefViewController.getValueForKey("ldap.host"),
                            (Integer) prefViewController.getValueForKey("ldap.serverport"), (String) prefViewController.getValueForKey("ldap.security"),
                            (String) prefViewController.getValueForKey("ldap.base.dn"), (String) prefViewController.getValueForKey("ldap.username.attibute"));
                    ldapConnection.setBindUser((String) prefViewController.getValueForKey("ldap.bind.user.dn"), (String) prefViewController
                            .getValueForKey("ldap.bind.user.pass"));
                    ldapConnection.setGroupMemberAttr((String) prefViewController.getValueForKey("ldap.group.member.attibute"));
                    ldapConnection.setGroupNameAttr((String) prefViewController.getValueForKey("ldap.group.attibute"));
                    ldapConnection.setGroupSearchFilter((String) prefViewController.getValueForKey("ldap.group.search.filter"));
                    ldapConnection.setUserSearchFilter((String) prefViewController.getValueForKey("ldap.user.search.filter"));
                    // The user is looked up by name, then bound with the password. An unknown user
                    // or a refused password is reported as an authentication failure and the
                    // window closes.
                    LdapName ldapUser = ldapConnection.findUser((String) getValueForKey(USERNAME));
                    // Because of the short-circuit, authenticate is only attempted once the user
                    // has been found.
                    if (ldapUser == null || !ldapConnection.authenticate(ldapUser, (String) getValueForKey(PASSWORD)))
                    {
                        getFrame().createModalDialog("User authentication failed.");
                        dispose();
                        return;
                    }
                    // Any value other than Boolean.FALSE goes on to check roles; FALSE reports
                    // success after authentication alone.
                    if (!prefViewController.getValueForKey("services.ldap.authorisation").equals(Boolean.FALSE))
                    {
                        List<String> ldapRoles = new ArrayList<String>();
                        // Every ACLRole is loaded and checked, not only those already assigned to
                        // users.
                        List<ACLRole> roles = ContextManager.getNewDedicatedContext().performQuery(new SelectQuery(ACLRole.class));
                        // collect the roles whose LDAP group the user belongs to
                        for (ACLRole role : roles)
                        {
                            // Each role's name is used as the LDAP group name to look up.
                            LdapName group = ldapConnection.findGroup(role.getName());
                            // In posix style the plain username is checked against the group,
                            // otherwise the user's full LDAP name found above.
                            if ((Boolean) prefViewController.getValueForKey("ldap.group.posixstyle"))
                            {
                                if ((group != null) && (ldapConnection.authorisePosixUser((String) getValueForKey(USERNAME), group)))
                                    ldapRoles.add(role.getName());
                            }
                            else if ((group != null) && (ldapConnection.authorise(ldapUser, group)))
                                ldapRoles.add(role.getName());
                        }
                        if (ldapRoles.size() == 0)
                        {
                            getFrame().createModalDialog("No roles found for the given user.");
                        }
                        else
                        {
                            // Role names are joined with <BR> line breaks; for roles admin and
                            // staff the dialog shows "The following roles were
                            // found:<BR>admin<BR>staff<BR>".
                            String groups = "";
                            for (String line : ldapRoles){
                            	groups += line + "<BR>";
                            }
                            getFrame().createModalDialog("The following roles were found:<BR>" + groups);
                        }
                    }
                    else
                        getFrame().createModalDialog("User authentication successful.");
                    // Both successful paths close the window after their dialog.
                    dispose();
                }
                catch (Exception e)
                {
                    // Any exception from building the connection, lookup or role checks ends up
                    // here; unlike the other outcomes, the window stays open.
                    getFrame().createModalDialog("The LDAP test was not successful because :<BR/>" + e.getLocalizedMessage());
                }
            }
            else
            {
                super.actionPerformed(evt);
            }
        }
        else
        {
            super.actionPerformed(evt);
        }
    }
}
