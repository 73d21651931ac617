package EvviLor;

/**
 * The current result of a ConnectionEvents session.
 */
public interface ResultSetInfo {
}
