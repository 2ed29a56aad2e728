/*
 * SystemUser is the persistent account for an application user. It adds virtual keys for a
 * clear-text password, a single current role and a full name, and routes them through
 * getValueForKey and setValueForKey. A clear-text password is held only in memory and is hashed
 * into the stored password when set. Save validation checks it only if one was set on this
 * instance. Permission checks go through can(), which admins always pass; other users are checked
 * against a keycode-to-access-key map built lazily from their roles. Deleting the last admin fails
 * validation.
 */
package ish.oncourse.cayenne;

import ish.common.types.KeyCode;
import ish.messaging.ISystemUser;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._SystemUser;
import ish.oncourse.controller.LoginController;
import ish.util.SecurityUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationUtil;
import ish.validation.ValidationWarning;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SystemUser extends _SystemUser implements ISystemUser
{
	private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(SystemUser.class);

    public static final String CLEAR_PASSWORD_PROPERTY = "cleartextpassword";
    public static final String CURRENT_ROLE_PROPERTY = "current_role";
    public static final String FULL_NAME_PROPERTY = "fullName";

    /**
     * The clear-text password is never persisted. It exists only after setClearPassword and lets
     * validateForSave check a newly entered password.
     */
    private transient String clearTextPassword;
    /**
     * Filled on the first call to getAccessKeys and reused for the life of this instance.
     */
    private transient Map<KeyCode, ACLAccessKey> accessKeys;

    public static final Set<String> allPropertyKeys;

	static
	{
		Set<String> allprops = new LinkedHashSet<String>(_PropertyKeys);
		allprops.add(CLEAR_PASSWORD_PROPERTY);
		allprops.add(CURRENT_ROLE_PROPERTY);
		allprops.add(FULL_NAME_PROPERTY);

		allPropertyKeys = Collections.unmodifiableSet(allprops);
	}

    /**
     * @see ish.oncourse.cayenne.Deletable#canBeDeletedFromDatabase()
     */
    @Override
    public boolean canBeDeletedFromDatabase()
    {
        // system user can not be deleted
        return false;
    }
    
    @Override
    public void onEntityCreation()
    {
        super.onEntityCreation();

        // A new user defaults to admin and active, with the CMS and Tara edit rights off.
        if (this.getIsAdmin() == null) this.setIsAdmin(true);
        if (this.getIsActive() == null) this.setIsActive(true);
        if (this.getCanEditCMS() == null) this.setCanEditCMS(false);
        if (this.getCanEditTara() == null) this.setCanEditTara(false);

		if (this.getDefaultAdministrationCentre() == null)
		{
            // The first admin centre from the shared context is copied into this user's context
            // before it is linked, because Cayenne relationships must join objects from the same
            // context.
            Site adminCentre = Site.getAdministrationCentres().get(0);
			if (adminCentre != null)
				this.setDefaultAdministrationCentre((Site) this.getContext().localObject(adminCentre));
		}
    }
    
    @Override
    public void onEntityModification()
    {
        super.onEntityModification();
    }

    @Override
    public void validateForSave(ValidationResult result)
    {
    	if (result instanceof ish.validation.ValidationResult)
    		if (((ish.validation.ValidationResult) result).isValidated(this, SystemUser.class))
    			return;
    	
    	super.validateForSave(result);

    	if (StringUtils.isEmpty(this.getLogin()))
    	{
    		result.addFailure(ValidationFailure.validationFailure(this, "login", "You must enter a login name."));
    	}

    	// The password is checked only when a clear-text value was set on this instance, so a
    	// loaded user with only a stored hash passes.
    	if (clearTextPassword != null && !clearTextPassword.isEmpty())
		{
    		validatePassword(getLogin(), getClearPassword(), result, this, CLEAR_PASSWORD_PROPERTY);
    	}

    	if (StringUtils.isEmpty(this.getLastName()))
    	{
    		result.addFailure(ValidationFailure.validationFailure(this, "lastName", "You must enter a last name."));
    	}

    	if (StringUtils.isEmpty(this.getFirstName()))
    	{
    		result.addFailure(ValidationFailure.validationFailure(this, "firstName", "You must enter a first name."));
    	}

    	if (this.getIsAdmin() == null)
    	{
    		result.addFailure(ValidationFailure.validationFailure(this, "isAdmin", "The admin property has to be set."));
    	}
        
        if (this.getIsActive() == null)
    	{
    		result.addFailure(ValidationFailure.validationFailure(this, "isActive", "The active property has to be set."));
    	}
        
        // A null admin flag counts as non-admin, so such a user also needs at least one role.
        if (this.getIsAdmin() == null || !this.getIsAdmin())
    	{
    		if (this.getAclRoles() == null || this.getAclRoles().size() == 0) {
        		result.addFailure(ValidationFailure.validationFailure(this, CURRENT_ROLE_PROPERTY, "You must select a role for non admin user."));
    		}
    	}
        
        // Because of the else-if, the length limit applies only when the email is empty or passes
        // the format check. For example, a well-formed 600-character address fails on length.
        if (!StringUtils.isEmpty(this.getEmail()) && !ValidationUtil.isValidEmailAddress(getEmail()))
		{
			result.addFailure(ValidationFailure.validationFailure(this, "email",
					"Please enter an email address in the correct format."));
		}
		else if (getEmail() != null && getEmail().length() > 500)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "email",
					"Email addresses are restricted to 500 characters."));
		}
    }

    @Override
    public void validateForDelete(ValidationResult result)
    {
        super.validateForDelete(result);
        
        // Counts admin users in this user's own context; if this user is an admin and is the only
        // one, deletion fails.
        Expression e = ExpressionFactory.matchExp("isAdmin", true);
        SelectQuery q = new SelectQuery(SystemUser.class, e);
        List<SystemUser> usr =  getContext().performQuery(q);
        
        if (this.getIsAdmin() != null && this.getIsAdmin() && usr != null && usr.size() == 1)
        {
            result.addFailure(ValidationFailure.validationFailure(this, "this_object", "Only one admin user left it can not be removed."));
        }
    }

    public void setClearPassword(String pass)
    {
        clearTextPassword = pass;
        try
        {
            // The hash is computed from the given text; if the encoding is unsupported, the stored
            // password is set to null.
            setPassword(SecurityUtil.hashPassword(pass));
        }
        catch (UnsupportedEncodingException e)
        {
            setPassword(null);
        }
    }

    public String getClearPassword()
    {
        return clearTextPassword;
    }

    public static Class<?> getDataTypeForKey(String key)
    {
        // These keys have no database column, so their types are declared here; all other keys use
        // the generated types.
        if (CLEAR_PASSWORD_PROPERTY.equals(key))
            return String.class;
        if (FULL_NAME_PROPERTY.equals(key))
            return String.class;
        if (CURRENT_ROLE_PROPERTY.equals(key))
            return ACLRole.class;
        return _SystemUser.getDataTypeForKey(key);
    }

    public ACLRole getAclRole()
    {
        // The current role is the first role in the relationship, or null when there are none.
        return getAclRoles().size() > 0 ? getAclRoles().get(0) : null;
    }

    public void setAclRole(ACLRole role)
    {
        // Setting the same role does nothing; null or a different role clears all roles, and a
        // non-null role is then added as the only one.
        if (role == null || !role.equals(getAclRole()))
        {
            // The loop runs backwards because each removal shrinks the list it reads from.
            for (int i = getAclRoles().size() - 1; i >= 0; i--)
                removeFromAclRoles(getAclRoles().get(i));
            
            if (role != null)
                addToAclRoles(role);
        }
    }

    @Override
    public void setValueForKey(String key, Object value)
    {
        if (CLEAR_PASSWORD_PROPERTY.equals(key))
            setClearPassword((String) value);
        else if (CURRENT_ROLE_PROPERTY.equals(key))
        {
            // The role is reloaded by its ObjectId into this user's context, since it may come
            // from another context.
            ACLRole role = (value == null) ? null : (ACLRole)getObjectContext().localObject(((ACLRole) value).getObjectId(), null);
            setAclRole(role);
        }
        else
            super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key)
    {
        if (CLEAR_PASSWORD_PROPERTY.equals(key))
            return getClearPassword();
        else if (CURRENT_ROLE_PROPERTY.equals(key))
            return getAclRole();
        else if(FULL_NAME_PROPERTY.equals(key))
        {
            // A null first or last name is written as "null", for example "null Smith".
            return getFirstName() + " " + getLastName();
        }
        else
            return super.getValueForKey(key);
    }

    /**
     * @see org.apache.cayenne.CayenneDataObject#getChoicesForKey(java.lang.String)
     */
    public static Map<String, ?> getChoicesForKey(String key)
    {
        logger.debug("choices for key :" + key);
        if ("defaultAdministrationCentre".equals(key))
        {
            return Site.getAdministrationCentresMap();
        }
        return null;
    }

    /**
     * Checks if this systemUser has all the bits of the mask for the specified key.
     * If the key is null or the user is set to admin, this function returns true.
     */
    public boolean can(KeyCode keyCode, int mask)
    {
    	// A null key grants access, then an admin grants access; otherwise every bit of the mask
    	// must be set in the key. For example, mask 6 passes against key mask 7 (7 & 6 = 6) but
    	// fails against key mask 4 (4 & 6 = 4).
    	if (keyCode == null)
    		return true;
    	
        if (getIsAdmin() != null && getIsAdmin())
        {
            return true;
        }

        ACLAccessKey key = getAccessKeys().get(keyCode);
        
        return key != null && (key.getMask() & mask) == mask;
    }

    private Map<KeyCode, ACLAccessKey> getAccessKeys()
    {
        if (accessKeys == null)
        {
            accessKeys = new LinkedHashMap<KeyCode, ACLAccessKey>();

            for (ACLRole role : getAclRoles())
            {
                // When two roles give the same keycode, the access key from the later role
                // replaces the earlier one.
                for (ACLAccessKey key : role.getAccessKeys())
                    accessKeys.put(key.getKeycode(), key);
            }
        }

        return accessKeys;
    }

    /**
	 * Sets the default administration centre of this user and commits it in a dedicated context.
	 * 
	 * @param activeAdministrationCentre the active site
	 */
	public void setActiveAdministrationCentre(Site activeAdministrationCentre)
	{
		// The change is made and committed in a new dedicated context, so this object's own
		// context keeps no uncommitted edit.
		CayenneContext localContext = ContextManager.getNewDedicatedContext();
		SystemUser localUser = (SystemUser) localContext.localObject(this);
		localUser.setDefaultAdministrationCentre((Site) localContext.localObject(activeAdministrationCentre));
		localContext.commitChanges();
		// The logged-in user is made HOLLOW so Cayenne refetches its data, including the new
		// centre, the next time it is read.
		LoginController.getCurrentUser().setPersistenceState(PersistenceState.HOLLOW);
	}

	/**
	 * Validates a password.
	 * 
	 * If the password is equal to the login or shorter than 5 characters a <code>ValidationWarning</code>
	 * is added to the <code>ValidationResult</code> instance.
	 * If the password is empty a <code>ValidationFailure</code> is added to the
	 * <code>ValidationResult</code> instance.
	 * @param login the login (nickname) of the <code>SystemUser</code>
	 * @param clearTextPassword a password
	 * @param result the <code>ValidationResult</code> instance
	 * @param source the object to be validated
	 * @param passwordProperty the property to be validated
	 * @return always false
	 */
	public static boolean validatePassword(String login, String clearTextPassword, ValidationResult result,
			Object source, String passwordProperty)
	{
		// Equality with the login is tested first, so login "" with password "" gets a warning
		// rather than the empty-password failure. Warnings are added through addFailure, the same
		// as failures. A password of "abcd" gets the short-password warning.
		if (login != null && login.equals(clearTextPassword))
		{
			result.addFailure(ValidationWarning.validationWarning(source, passwordProperty,
					"You must enter password which is different to login."));
		}
		else if (StringUtils.isEmpty(clearTextPassword))
		{
			result.addFailure(ValidationFailure.validationFailure(source, passwordProperty, 
			"You must enter a password that is at least 5 characters long."));
		}
		else if (clearTextPassword.length() < 5)
		{
			result.addFailure(ValidationWarning.validationWarning(source, passwordProperty,
					"You must enter a password that is at least 5 characters long."));
		}
		return false;
	}
}
