package ish.messaging;

/**
 * A user on whose behalf messages are sent.
 */
public interface ISystemUser {
}
