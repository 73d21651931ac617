/*
 * Names three certificate validation levels: ChainAndHostname, ChainOnly and None.
 */
package TelnoLin;

public enum CertValidationMode
{
	ChainAndHostname, ChainOnly, None
}
