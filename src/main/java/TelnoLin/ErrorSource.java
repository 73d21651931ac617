package TelnoLin;

/**
 * The part of the driver an error comes from: the core library, the script engine (RSB), the
 * SQL engine or an HTTP request. Its name is the code of errors raised without one of their own.
 */
public enum ErrorSource {
	CORE,
	RSB,
	SQL,
	HTTP
}
