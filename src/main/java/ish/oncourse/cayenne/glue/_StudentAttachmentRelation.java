/*
 * Attaches an attachment relation to a Student, extending AttachmentRelation with one to-one
 * property. The typed accessors and the string-keyed methods meet on the same ValueHolder: the
 * attachedStudent key goes to getAttachedStudent and setAttachedStudent, and all other keys go to
 * the parent. Under a Cayenne context, every read and write calls prepareForAccess first, and a
 * write rejects deleted or foreign new students and stores the copy local to this context.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Student;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _StudentAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_STUDENT_PROPERTY = "attachedStudent";

    /**
     * Holds the parent's keys followed by attachedStudent, in that order, as a read-only set
     * filled once at class load.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_STUDENT_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }
    /**
     * The linked Student, read and written directly only by the two accessors below.
     */
    protected ValueHolder attachedStudent;


    /**
     * The context prepares the property before the holder is read; a detached object skips that
     * step and reads the holder as is.
     */
    public Student getAttachedStudent() {
        if(objectContext != null){
            objectContext.prepareForAccess(this, ATTACHED_STUDENT_PROPERTY, true);
        }
        return (Student) attachedStudent.getValue();
    }

    /**
     * A deleted Student throws, as does a NEW Student whose context is not this object's. Any
     * other non-null Student, including one already committed in another context, is replaced by
     * localObject with its copy in this object's context before storing. With no context, no check
     * runs.
     */
    public void setAttachedStudent(Student attachedStudent) {
        if (objectContext != null) {
            if (attachedStudent != null) {
                if (attachedStudent.getPersistenceState() == PersistenceState.DELETED) {
                    throw new IllegalArgumentException("Cannot setup a relationship from " + this + " to a deleted record: " + attachedStudent);
                }

                // if both are temp, check if they are from the same context
                if (!this.getObjectContext().equals(attachedStudent.getObjectContext())
                        && attachedStudent.getPersistenceState()==PersistenceState.NEW) {
                    throw new IllegalArgumentException("Cannot setup a relationship between two new objects in different contexts: " + this
                            + " and " + attachedStudent);
                } else {
                    attachedStudent = (Student) this.getObjectContext().localObject(attachedStudent.getObjectId(), null);
                }
            }
            objectContext.prepareForAccess(this, ATTACHED_STUDENT_PROPERTY, true);
        }

        this.attachedStudent.setValue(attachedStudent);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Student for attachedStudent; other keys are answered by AttachmentRelation.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(ATTACHED_STUDENT_PROPERTY.equals(key)){
            return Student.class;
        }
        return AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * No write happens if the current and new values match: both null, or equal BigDecimal,
     * Integer, String or Date. BigDecimal uses compareTo, so 2.50 and 2.5 count as equal and the
     * write is skipped.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null){
            return;
        }
        if(value!=null && this.getValueForKey(key)!=null){
            if ((value instanceof BigDecimal) && (((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key))==0)){
                return;
            }else if ((value instanceof Integer) && (((Integer)value).compareTo((Integer)this.getValueForKey(key))==0)){
                return;
            }else if ((value instanceof String) && (((String)value).equals(this.getValueForKey(key)))){
                return;
            }else if ((value instanceof Date) && (((Date)value).compareTo((Date)this.getValueForKey(key))==0)){
                return;
            }
        }else if (value==null && this.getValueForKey(key)==null){
            return;
        }
        // The equality checks above do not cover Student, so setting the current Student again
        // still runs setAttachedStudent.
        if (ATTACHED_STUDENT_PROPERTY.equals(key)) {
            setAttachedStudent((Student) value);
            return;
        }
        else{
            super.setValueForKey(key, value);
            return;
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (ATTACHED_STUDENT_PROPERTY.equals(key)) {
            return getAttachedStudent();
        }
        else{
            return super.getValueForKey(key);
        }
    }

    /**
     * Reads the key's value as a list and returns without adding if any element equals the new
     * value; with a null list the parent receives the call.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addValueForKey(String aKey, Object aValue) {
        if (aKey == null){
            return;
        }
        List<Object> list = (List<Object>)this.getValueForKey(aKey);
        if(list!=null){
            for(int i = 0;i < list.size();i++){
                if (list.get(i).equals(aValue)){
                    return;
                }
            }
        }
        super.addValueForKey(aKey, aValue);
    }

    @Override
    public void removeValueForKey(String aKey, Object aValue) {
        // A null key is ignored.
        if (aKey == null){
            return;
        }
        super.removeValueForKey(aKey, aValue);
    }

    /**
     * Only the parent's validation applies; attachedStudent gets no extra check.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
