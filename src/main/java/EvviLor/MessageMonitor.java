package EvviLor;

/**
 * Takes the messages of the query rewriters.
 */
public interface MessageMonitor {

	void report(Message message, Severity severity);
}
