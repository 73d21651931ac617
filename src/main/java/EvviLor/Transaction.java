package EvviLor;

/**
 * A transaction of a ConnectionEvents session.
 */
public interface Transaction {
}
