package TelnoLin;

/**
 * What tracks the acknowledgements of a transport connection.
 */
class AckTracker {
}
