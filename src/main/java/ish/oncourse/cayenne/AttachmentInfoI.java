package ish.oncourse.cayenne;

/**
 * An attachment (a file with its description) that {@link Attachable} records hold.
 */
public interface AttachmentInfoI extends PersistentObjectI {
}
