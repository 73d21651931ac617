/*
 * Holds one table that maps English message keys to the text shown in the target locale, and
 * serves it as a Translator. The shared INSTANCE is built when the class loads, and its
 * constructor fills the table. translate looks a key up only when the requested locale equals
 * MessageFormatter.TARGET_LOCALE; otherwise it hands the key back. The static format and newError
 * helpers both go through INSTANCE, so formatted text and errors share the same table. Because a
 * key doubles as fallback text, keys are written as readable English with numbered placeholders
 * such as {0}.
 */
package TelnoLin;

import java.util.Hashtable;

/**
 * 多言語対応のためのメッセージリソースを管理するクラス。
 */
public class MessageCatalog implements Translator {
	/**
	 * Shared catalog used by the static helpers below. It is created during class initialization,
	 * so the table is filled before format or newError can run. The field is public and not final,
	 * so assigning it changes which catalog those helpers use.
	 */
	public static MessageCatalog INSTANCE = new MessageCatalog();
	
	/**
	 * The key is the English source text exactly as callers pass it, and the value is the display
	 * text for the target locale. Hashtable synchronizes each get and put and rejects null keys,
	 * so translate with a null message throws NullPointerException when the locale matches.
	 */
	private Hashtable<String, String> messages = null;

	/**
	 * 変換テーブルを構築する。
	 */
	protected MessageCatalog(){
		// The table is filled once per instance. A later put with an existing key replaces its
		// earlier value, so the last entry for a key wins.
		messages = new Hashtable<String, String>();
		// Many entries map a key to identical text. The lookup still finds them and returns the
		// same text as the fallback would, so giving such a key a real translation only means
		// changing its value.
		messages.put("The remoting daemon can not be started.", "The remoting daemon can not be started.");
		messages.put("The MySQL Remoting feature is only available with a server license of the {0}.", "The MySQL Remoting feature is only available with the a server license of the {0}." );
		messages.put("The TDS Remoting feature is only available with an Enterprise server license of the {0}.", "The TDS Remoting feature is only available with an Enterprise server license of the {0}." );
		messages.put("The variable name cannot be empty.", "The variable name cannot be empty.");
		messages.put("Unknown command.", "Unknown command.");
		messages.put("The connection is not open.", "The connection is not open.");
		messages.put("The database name cannot be empty.", "The database name cannot be empty.");
		messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
		messages.put("The provider prefix cannot be empty.", "The provider prefix cannot be empty.");
		messages.put("The connection cannot be null.", "The connection cannot be null.");
		messages.put("The property bag cannot be null.", "The property bag cannot be null.");
		messages.put("The SQL text cannot be null.", "The SQL text cannot be null.");
		messages.put("The procedure name cannot be null.", "The procedure name cannot be null.");
		messages.put("The function name cannot be null.", "The function name cannot be null.");
		messages.put("The parameters cannot be null.", "The parameters cannot be null.");
		messages.put("The schema database cannot be null.", "The schema database cannot be null.");
		messages.put("No database selected.", "No database selected.");
		messages.put("Database Changed.", "Database Changed.");
		messages.put("No prepared SQL statement.", "No prepared SQL statement.");
		// Keys match only character for character, including the embedded \r\n line breaks here. A
		// caller must pass the text with the same breaks for the lookup to hit; otherwise its own
		// text comes back.
		messages.put("Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)", "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)");
		messages.put("The type of the parameters specified is not valid.", "The type of the parameters specified is not valid.");
		messages.put("The number of parameters specified is not valid.", "The number of parameters specified is not valid.");
		messages.put("The parameter '{0}' could not be found.", "The parameter '{0}' could not be found.");
		messages.put("Handshake is necessary for communication.", "Handshake is necessary for communication.");		
		messages.put("The column index is not supported from nonquery result.", "The column index is not supported from nonquery result.");
		messages.put("The statement is not prepared.", "The statement is not prepared.");
		messages.put("No current row.", "No current row.");
		messages.put("Invalid row packet.", "Invalid row packet.");
		messages.put("Invalid column count.", "Invalid column count.");
		messages.put("Invalid packet header.", "Invalid packet header.");
		messages.put("Invalid packet size.", "Invalid packet size.");
		messages.put("Invalid handshake authentication packet, {0}.", "Invalid handshake authentication packet, {0}.");
		messages.put("The protocol version must greater than 4.1.", "The protocol version must greater than 4.1.");
		messages.put("The driver supports only version 10 of the protocol.", "The driver supports only version 10 of the protocol.");
		messages.put("Invalid authentication switch request packet", "Invalid authentication switch request packet");
		messages.put("Too many authentication plugin negotiations.", "Too many authentication plugin negotiations.");
		// Key and value differ in wording here. In the target locale a caller passing "EOF packet
		// expected." gets "Expect an EOF packet.", while any other locale gets the key text.
		messages.put("EOF packet expected.", "Expect an EOF packet.");
		messages.put("Invalid response packet from server.", "Invalid response packet from server.");
		messages.put("No expected response packet from server.", "No expected response packet from server." );
		messages.put("Error creating handshake initialization packet.", "Error creating handshake initialization packet.");
		messages.put("Error creating EOF packet.", "Error creating EOF packet.");
		messages.put("Error creating field packet.", "Error creating field packet.");
		messages.put("Error creating data packet.", "Error creating data packet.");
		messages.put("Error creating result set header packet.", "Error creating result set header packet.");
		messages.put("Cannot list fields for table", "Cannot list fields for table" );
		messages.put("The operation timed out.", "The operation timed out.");
		messages.put("Empty statement.", "Empty statement.");
		messages.put("Syntax error.", "Syntax error.");
		messages.put("The primary key must be the only criteria of SQL statement.", "The primary key must be the only criteria of SQL statement.");
		messages.put("LIKE or WHERE clause is missing.", "LIKE or WHERE clause is missing.");
		messages.put("FROM clause is missing.", "FROM clause is missing.");
		messages.put("The input parameter counts do not match.", "The input parameter counts do not match.");
		messages.put("No 'PROCEDURE' or 'FUNCTION' defines.", "No 'PROCEDURE' or 'FUNCTION' defines.");
		messages.put("The data packet cannot be null.", "The data packet cannot be null.");
		messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
		messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
		messages.put("No parser or statement.", "No parser or statement.");
		messages.put("The stream mode is expected.", "The stream mode is expected.");
		messages.put("Error creating auth switch request packet.", "Error creating auth switch request packet.");
		messages.put("The LIMIT clause for UPDATE is not supported.", "The LIMIT clause for UPDATE is not supported.");		
		messages.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
		messages.put("Failure closing statement. Statement id: {0}, error: {1}", "Failure closing statement. Statement id: {0}, error: {1}");
		messages.put("Display this help and exit." , "Display this help and exit.");
		messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
		messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
		messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
		// The double space after the first sentence is part of the key. A caller that collapses it
		// to one space no longer matches and gets its own text back.
		messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
		messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
		messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
		messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
		messages.put("The path of configuration file for the daemon.", "The path of configuration file for the daemon.");
		messages.put("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
		messages.put("The path of the logfile.", "The path of the logfile.");
		messages.put("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
		messages.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");				
		messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
		messages.put("Displays the version of the driver.", "Displays the version of the driver.");
		messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");		
		messages.put("Install remoting service.", "Install remoting service.");
		messages.put("Uninstall remoting service.","Uninstall remoting service.");
		messages.put("Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily", "Whether the log is recorded daily (0), weekly (1), or monthly (2). The default is daily");
		
		// Status and log messages follow. Several carry more than one placeholder, and the
		// numbered placeholders are the same in key and value, so the same arguments fit either
		// text.
		messages.put("{0} remoting server starts.", "{0} remoting server starts.");
		messages.put("Local port: {0}.", "Local port: {0}.");
		messages.put("Test connection successful.", "Test connection successful.");
		messages.put("The connection string must be specified.", "The connection string must be specified.");
		messages.put("The connection string is {0}.", "The connection string is {0}.");
		messages.put("Incoming connection request from: {0}:{1}.", "Incoming connection request from: {0}:{1}.");
		messages.put("The {0} was successful: {1} results ({2} ms).", "The {0} was successful: {1} results ({2} ms).");
		messages.put("The query failed: '{0}'.", "The query failed: '{0}'.");
		messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
		messages.put("The client max packet size is {0}.", "The client max packet size is {0}.");
		messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
		messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
		messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
		messages.put("The data format of the value '{0}' is invalid for type '{1}'.", "The data format of the value '{0}' is invalid for type '{1}'.");
		messages.put("The table '{0}' doesn't exists.", "The table '{0}' doesn't exists.");
		
		// From here most values are Japanese. With the target locale, translating "Unknown
		// database '{0}'." returns 不明なデータベース'{0}'。 with the placeholder untouched, which leaves
		// any substitution to the caller.
		messages.put("The database '{0}' already exists." , "データベース'{0}'は既に存在しています。");
		messages.put("A privilege for the database '{0}' already exists." , "データベース'{0}'用の特権が既に存在しています。");		
		messages.put("Unknown database '{0}'.", "不明なデータベース'{0}'。");
		messages.put("Unknown store procedure '{0}'.", "不明なストアドプロシージャ '{0}'。");		
		messages.put("The packet '{0}' is not supported.", "パケット'{0}'はサポートされていません。");
		// Some keys in this group still map to English text, so in the target locale they appear
		// in English beside the Japanese messages.
		messages.put("The authentication plugin '{0}' is not supported.", "The authentication plugin '{0}' is not supported.");
		
		messages.put("The command '{0}' is not supported.", "コマンド'{0}'はサポートされていません。");
		messages.put("The function '{0}' is not supported.", "関数'{0}'はサポートされていません。");
		messages.put("The SQL statement '{0}' is not supported.", "SQLステートメント'{0}'はサポートされていません。");
		messages.put("The option '{0}' is not supported.", "The option '{0}' is not supported.");
		messages.put("Unrecognized keyword: '{0}'.", "未知のキーワード：'{0}'");
		messages.put("The variable '{0}' cannot be set.", "変数'{0}'を設定できません。");
		messages.put("The table '{0}' cannot be found.", "テーブル'{0}'が見つかりませんでした。");
		// The Japanese value puts {1} before {0}, but the placeholder numbers stay tied to the
		// same arguments as in the key. Once they are filled, arguments ("id", "users") read as
		// テーブル'users'に列'id'が見つかりませんでした。
		messages.put("The column '{0}' cannot be found in table '{1}'.", "テーブル'{1}'に列'{0}'が見つかりませんでした。");
		messages.put("The column '{0}' cannot be found in result.", "結果に列'{0}'が見つかりませんでした。");
		// The order flips here too: {1}, the SQL text, comes before {0} in the Japanese value.
		messages.put("There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", "SQL構文のエラーです。SQL '{1}'の正しい構文について、'{0}'の製品マニュアルをご参照ください。");		
		messages.put("The index '{0}' is out of range.", "インデックス'{0}'は範囲外です。");
		messages.put("The operation '{0}' is denied by server.", "操作'{0}'はサーバーから却下されました。");
		// In the Japanese value, {2} follows the user-and-host text directly rather than standing
		// as a separate sentence as in the key.
		messages.put("Access denied for user '{0}'@'{1}'. {2}" , "ユーザー'{0}'@'{1}'.{2}に対して、アクセスが却下されました。");
		messages.put("Failure executing the SQL statement '{0}', {1}.", "SQLステートメント '{0}' の実行に失敗しました、{1}。");
		messages.put("Invalid username or password.", "Invalid username or password.");
		messages.put("The Charset {0} is not supported", "The Charset {0} is not supported");
		messages.put("Session for user '{0}' has timed out.", "Session for user '{0}' has timed out.");
		messages.put("Idle Tcp connection for '{0}' has timed out.", "Idle Tcp connection for '{0}' has timed out.");
		messages.put("Packet larger than {0} bytes are not supported.", "Packet larger than {0} bytes are not supported.");
		messages.put("The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2", "The property 'ConnectionAttributes' must be formatted as a comma-separated list of key-value pairs, for example: Attr1:Value1,Attr2:Value2");
		messages.put("The connection has been closed.","The connection has been closed.");
		messages.put("The query timed out. Please specify a larger value for QueryTimeout and try again.", "The query timed out. Please specify a larger value for QueryTimeout and try again.");
		// This is the last entry. Hashtable keeps no insertion order and a lookup depends only on
		// the exact key, so a new entry can go anywhere in the constructor.
		messages.put("The 'Server' connection property is required.", "The 'Server' connection property is required.");
	}
	
	/** 
	 * 指定したメッセージキーから表示メッセージを取得する。何も見つからない場合は、
	 * メッセージキーをそのまま返す。
	 */
	@Override
	public String translate(String locale, String message){
		// The default result is the key itself, so an unknown key, a missing entry or any other
		// locale yields the caller's text unchanged.
		String value = message;
		
		// Only the one target locale is translated. The test is String.equals on the given locale,
		// so a null locale throws NullPointerException and any other spelling of the locale is not
		// matched.
		if(locale.equals(MessageFormatter.TARGET_LOCALE)){
			// Hashtable.get returns null when the key is absent. For example, "Foo." is not in the
			// table and leads to the fallback.
			String newValue = messages.get(message);
			// Only a value that passes this check replaces the key. A missing key gives null here
			// and, like any rejected value, ends at the fallback below.
			if(!StringUtils.isNullOrEmpty(newValue)){
				//メッセージが見つかった場合
				return newValue;
			}
		}

		return value;
	}

	/**
	 * このカタログを使用して、指定したメッセージキーの表示メッセージを作成する。
	 */
	public static String format(String format, Object... args){
		// Passes this shared catalog as the Translator, together with the key and arguments. Which
		// locale is used and how placeholders are filled are decided inside MessageFormatter, not
		// here.
		return MessageFormatter.format(INSTANCE, format, args);
	}
	
	/**
	 * このカタログを使用して、指定したmessageKeyのエラーを作成する。
	 */	
	public static ErrorFactory.ErrorBuilder newError(String messageKey, Object... args){
		// Each call starts a fresh builder and records the key, the arguments and this catalog
		// through withMessage. It returns the builder so callers can keep configuring it.
		return new ErrorFactory.ErrorBuilder().withMessage(MessageCatalog.INSTANCE,  messageKey, args);
	}
}
