/*
 * Signature subpacket listing preferred AEAD algorithms; toString runs the inherited toString,
 * then appends the body's algorithm names to the shared out buffer.
 */
package EvviLor;

class AeadPreferenceList extends SignatureSubpacket
{
	public AeadPreferenceList()
	{
		init(34, 4, false);
		this.kind = 3;
	}

	@Override
	public String toString() {
		super.toString();
		byte[] aeadbytes = this.getBody();

		this.out.append("\r\n\t\t\tPreferred AEAD algorithms: ");
		this.out.append(AlgorithmNames.describe(34, aeadbytes));

		return this.out.toText();
	}

}
