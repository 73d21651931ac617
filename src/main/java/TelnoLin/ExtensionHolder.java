/*
 * Public class that adds no members to what ExtensionSupport provides.
 */
package TelnoLin;

public class ExtensionHolder extends ExtensionSupport
{

}
