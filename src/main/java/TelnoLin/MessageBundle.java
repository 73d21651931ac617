/*
 * Holds a fixed table that maps message keys to display text and serves as the shared Translator
 * behind the static format helpers. localize looks text up only when the prefix equals
 * MessageFormatter.LOCALIZE_TAG, and falls back to the key itself when there is no usable entry.
 * format, formatError and formatBuilder all pass the single instance, so every message they build
 * goes through this table. Keys keep their {0}-style placeholders, and most values repeat the key
 * word for word while a few reword it.
 */
package TelnoLin;

import java.util.Hashtable;

public class MessageBundle implements Translator
{
    /**
     * Public and non-final: assigning a different bundle here changes the translator used by all
     * three static helpers.
     */
    public static MessageBundle instance = new MessageBundle();
    /**
     * Keys are the exact text callers pass in and values are what localize returns; the table is
     * filled only in the constructor and read afterwards.
     */
    private Hashtable<String, String> messages = null;

    /**
     * Protected so subclasses can build on this table; a second put with an existing key would
     * replace the earlier value rather than add an entry.
     */
    protected MessageBundle()
    {
        messages = new Hashtable<String, String>();
        // Where key and value are identical, localize returns the same text either way; the lookup
        // changes output only for reworded entries such as the timeout, connection-test and
        // config-file messages.
        messages.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
        messages.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
        messages.put("The request operation timed out.", "The request operation is timeout.");
        messages.put("This operation is not supported.", "The operation is not supported.");
        messages.put("This query is not supported: '{0}'", "This query is not supported: '{0}'");
        messages.put("The {0} protocol is not supported in this version of {1}.", "The {0} protocol is not supported in this version of {1}.");
        messages.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
        messages.put("The connection string cannot be empty.", "The connection string cannot be empty.");
        messages.put("The database [{0}] connection string is {1}.", "The database [{0}] connection string is {1}.");
        messages.put("Connection test successful.", "Test connection successful.");
        // The value keeps only {0} of the key's two placeholders, so the second argument does not
        // appear in the translated text.
        messages.put("{0} running on port {1}.", "{0} remoting server starts.");
        messages.put("{0} remoting server is starting.", "{0} remoting server is starting.");
        messages.put("Local port: {0}.", "Local port: {0}.");
        messages.put("Error: {0}", "Error: {0}");
        messages.put("The remoting daemon cannot be started.", "The remoting daemon could not be started.");
        messages.put("Display this help and exit.", "Display this help and exit.");
        messages.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
        messages.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
        messages.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
        messages.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
        // The numbers quoted in these help strings are plain text; this table does not set or
        // check any port, connection limit or timeout.
        messages.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
        messages.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
        messages.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
        messages.put("The path of the configuration file for the daemon.", "The path of configuration file for the daemon.");
        messages.put("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
        messages.put("The path of the logfile.", "The path of the logfile.");
        messages.put("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
        messages.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");
        messages.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
        messages.put("Displays the version of the driver.", "Displays the version of the driver.");
        messages.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");
        messages.put("Install remoting service.", "Install remoting service.");
        messages.put("Uninstall remoting service.", "Uninstall remoting service.");
        messages.put("Incoming connection request from {0}:{1}.", "Incoming connection request from: {0}:{1}.");
        messages.put("User {0} connected from {1}:{2}.", "User {0} connected from {1}:{2}.");
        // The value rewords the key but keeps {0}, so the failure reason still appears.
        messages.put("The query failed: '{0}'.", "The query fails, the reason is '{0}'.");
        messages.put("The {0} was successful: {1} affected results ({2} ms).", "The {0} was successful: {1} affected results ({2} ms).");
        messages.put("The {0} failed. Error: {1}.", "The {0} failed. Error: {1}.");
        messages.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
        messages.put("The database '{0}' doesn't exist.", "The database '{0}' doesn't exist.");
        messages.put("Invalid operation.", "Invalid operation.");
        messages.put("Selected database '{0}'.", "Selected database '{0}'.");
        // The value is written as Unicode escapes and keeps the {0}, {1} and {2} placeholders of
        // its key.
        messages.put("Access denied for user '{0}'@'{1}'. {2}", "\u30e6\u30fc\u30b6\u30fc'{0}'@'{1}'.{2}\u306b\u5bfe\u3057\u3066\u3001\u30a2\u30af\u30bb\u30b9\u304c\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
        messages.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
        messages.put("The '{0}' value for parameter {1} in function '{2}' is invalid.", "The '{0}' value for parameter {1} in function '{2}' is invalid.");
        messages.put("The Query on multiple databases is not supported.", "The Query on multiple databases is not supported.");
        // Log-style keys with several placeholders; key and value match, so arguments appear
        // exactly where the caller placed them.
        messages.put("Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.", "Enqueue {0},ts={1}(ms),total={2},used={3},len={4}.");
        messages.put("Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.", "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.");
        messages.put("Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.", "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.");
        messages.put("Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}", "Create thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}");
        messages.put("Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}", "Thread to schedule {0} exited,ts={1}(ms),lifecycle={2}(ms),total={3},used={4},n={5}");
        messages.put("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}", "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}");
        messages.put("Invalid connection. The current connection could be disconnected or not be available.{0},{1}", "Invalid connection. The current connection could be disconnected or not be available.{0},{1}");
        messages.put("No selected database.", "No selected database.");
        // The value names a different product and contact than the key, so the lookup text and the
        // displayed text differ.
        messages.put("This application is unable to connect to CData Connect Cloud due to a large number of metadata requests. Please reach out to support@cdata.com for help resolving this issue.", "This application is unable to connect to Acme DataHub due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.");
        messages.put("Insufficient filtering condition in WHERE clause for system table '{0}'", "Insufficient filtering condition in WHERE clause for system table '{0}'");
        messages.put("Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".", "Require more threads to schedule SMP packet,max={0},used={1},n={2}. Please set an appropriate value for \"MaxSmpThreadNum\".");
        messages.put("Please specify a valid catalog in the query.", "Please specify a valid catalog in the query.");
    }

    /**
     * Example: with prefix LOCALIZE_TAG, "Connection test successful." returns "Test connection
     * successful."; an unknown key, or any other prefix, returns text unchanged. prefix must not
     * be null because equals is called on it.
     */
    @Override
    public String localize(String prefix, String text)
    {
        String result = text;
        if( prefix.equals( MessageFormatter.LOCALIZE_TAG ) )
        {
            String translation = messages.get( text );
            // A translation replaces the text only when isEmpty reports it has content; otherwise
            // the key text itself is returned.
            if (!StringUtils.isEmpty(translation))
                result = translation;
        }
        return( result );
    }

    /**
     * Formats with this bundle as translator, so the message is looked up here before its
     * arguments are applied.
     */
    public static String format(String message, Object... args)
    {
        return MessageFormatter.format(instance, message, args);
    }

    /**
     * Same lookup, but produces a QueryException tagged with exceptionCode; it returns the
     * exception, leaving the throw to the caller.
     */
    public static QueryException formatError(String exceptionCode, String message, Object... args)
    {
        return MessageFormatter.format(instance, exceptionCode, message, args);
    }

    /**
     * Returns an ErrorBuilder seeded from this bundle so callers can add details before calling
     * build.
     */
    public static ErrorFactory.ErrorBuilder formatBuilder(String message, Object... args)
    {
        return new ErrorFactory.ErrorBuilder().fromBundle(instance, message, args);
    }
}
