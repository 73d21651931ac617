package EvviLor;

/**
 * How much a message of a rewrite matters.
 */
public enum Severity {
	INFO, WARNING, ERROR
}
