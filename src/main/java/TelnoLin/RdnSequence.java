/*
 * Encodes its elements, which must all be RelativeDistinguishedName, into a local writer. It then
 * adds tag 48 and passes the bytes to the outer writer.
 */
package TelnoLin;

class RdnSequence extends AbstractSequence {
  public RdnSequence() {
    this.tag = 48;
  }
  
  @Override
  public void encode(DerWriter writer) throws OAuthException {
    DerWriter localWriter = new DerWriter();
    for (int i = 0; i < this.elements.size(); i++) {
      // A wrong element type throws before the outer writer receives anything.
      if (!(this.elements.get(i) instanceof RelativeDistinguishedName))
        throw new OAuthException(222, "Type validation error in RDNSequence."); 
      ((RelativeDistinguishedName)this.elements.get(i)).encode(localWriter);
    } 
    localWriter.writeTag(this.tag);
    writer.write(localWriter.toByteArray());
  }
  
  @Override
  protected Element createElement() {
    return new RelativeDistinguishedName();
  }
}
