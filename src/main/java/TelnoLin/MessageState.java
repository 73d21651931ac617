/*
 * Decodes a nested ASN.1 message: an outer tag, then inside its context a tag, the header, an auth
 * data octet string, the body and a bit-string challenge, then after leaving the context the salt
 * octet string.
 */
package TelnoLin;

class MessageState {

    public ProtocolHeader header = new ProtocolHeader();
    public ProtocolBody body = new ProtocolBody();
    public byte[] challenge = Constants.DEFAULT_BYTES;
    public byte[] salt = Constants.DEFAULT_BYTES;
    public byte[] authData = Constants.DEFAULT_BYTES;

    public void read(ASN1Reader reader) {
        reader.readTag();
        reader.enterContext();
        reader.readTag();
        header.read(reader);
        authData = reader.readOctetString();
        body.read(reader);
        challenge = reader.readBitString();
        reader.exitContext();
        salt = reader.readOctetString();
    }
}
