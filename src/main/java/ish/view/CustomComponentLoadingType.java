package ish.view;

/**
 * When a custom component loads its value from its listener. A component without a loading type loads it when it is
 * bound and on every change of its key.
 */
public enum CustomComponentLoadingType {
	/** only when a value change event for its key is fired with forceLoadEvent, e.g. for values costly to compute */
	WHEN_EVENT_FIRED
}
