package ish.messaging;

/**
 * A module (unit of competency) named in messages.
 */
public interface IModule {
}
