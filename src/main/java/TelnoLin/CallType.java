package TelnoLin;

/**
 * Why a provider runs a script: to connect or disconnect, for metadata, or for table data.
 */
public enum CallType {
    CALL_CONNECT,
    CALL_DISCONNECT,
    CALL_TABLE_META,
    CALL_TABLE_DATA
}
