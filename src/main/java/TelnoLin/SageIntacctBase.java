/*
 * Inherits everything from AverageFunction and adds no members of its own.
 */
package TelnoLin;

public class SageIntacctBase extends AverageFunction {

}
