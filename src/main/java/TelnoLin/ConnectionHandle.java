package TelnoLin;

/**
 * The connection a TLS check runs for, as the check reports to it: its log.
 */
interface ConnectionHandle {

    EngineLogger getLogger();
}
