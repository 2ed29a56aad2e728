package ish.messaging;

/**
 * A student concession named in messages.
 */
public interface IStudentConcession {
}
