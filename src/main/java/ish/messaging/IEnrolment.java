package ish.messaging;

/**
 * An enrolment messages are sent about.
 */
public interface IEnrolment {
}
