package TelnoLin;

/**
 * The part of the driver an error comes from: the core library, the script engine (RSB), the
 * SQL engine, an HTTP request or an OAuth sign-in. Its name is the code of errors raised without
 * one of their own.
 */
public enum ErrorSource {
	CORE,
	RSB,
	SQL,
	HTTP,
	OAUTH
}
