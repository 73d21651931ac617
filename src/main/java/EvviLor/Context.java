package EvviLor;

/**
 * What a configuration handler configures: its attributes by name.
 */
public interface Context {
	Object getAttribute(String name);
}
