/*
 * Callback receiving staged progress messages and named byte results.
 */
package TelnoLin;

public interface ResultHandler
{
	public void onMessage(int stage, String message);

	public void onResult(String name, byte[] bytes);
}
