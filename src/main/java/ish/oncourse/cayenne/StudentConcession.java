/*
 * StudentConcession is a persistent entity for a student's concession. It supplies the
 * concession-type choice list from the shared context and delegates the expiry test to an injected
 * service.
 */
package ish.oncourse.cayenne;

import com.google.inject.Inject;

import ish.messaging.IStudentConcession;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._StudentConcession;
import ish.oncourse.entity.services.StudentConcessionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.query.SelectQuery;

public class StudentConcession extends _StudentConcession implements IStudentConcession
{

	private static final long serialVersionUID = 1L;
	public static final Set<String> allPropertyKeys = _PropertyKeys;

    /**
     * The field is transient, so it is not serialized, and isNotExpired depends on injection
     * having set it first.
     */
    @Inject
    private transient StudentConcessionService studentConcessionService;
    
	/**
     * @see org.apache.cayenne.CayenneDataObject#getChoicesForKey(java.lang.String)
     */
    public static Map<String, ?> getChoicesForKey(String key)
    {
        if ("concessionType".equals(key))
        {
            // Types are keyed by name, so a later type replaces an earlier one with the same name.
            // If the query returns nothing, the result is an empty map rather than null.
            HashMap<String, ConcessionType> result = new HashMap<String, ConcessionType>();

            List<ConcessionType> list = ContextManager.getSharedContext().performQuery(
                    new SelectQuery(ConcessionType.class));

            if (list != null)
            {
                for (ConcessionType ct : list)
                    result.put(ct.getName(), ct);
            }
            return result;
        }
        // Other keys have no choice list.
        return null;
    }

    public boolean isNotExpired()
    {
        return studentConcessionService.isNotExpired(this);
    }
}
