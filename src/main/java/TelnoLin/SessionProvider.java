/*
 * Service provider giving access to a Session and its SessionConfig.
 */
package TelnoLin;

public interface SessionProvider extends ServiceProvider {

	Session getSession();
	
	SessionConfig getConfig();
}
