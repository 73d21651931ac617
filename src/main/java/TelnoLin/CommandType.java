package TelnoLin;

/**
 * The kinds of commands a MySQL client sends in COM_QUERY.
 */
enum CommandType {
	SELECT, USE, SET, SHOW, DESCRIBE, TRANSACTION, OTHERS
}
