package EvviLor;

/**
 * What listens to the events of a ConnectionEvents session.
 */
public interface ConnectionListener {
}
