/*
 * Decodes LZMA data from the input stream to the output stream for the length given by argument 0.
 * The streams and the optional decoder properties must be set through the setters before execute.
 * I/O failures become OAuthException.
 */
package TelnoLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopyCommand extends Command {
  public StreamCopyCommand() {
    super(196865L);
  }
  
  private InputStream input;
  
  private OutputStream output;
  
  private byte[] data;
  
  @Override
  public void execute() throws OAuthException {
    getArgument(0).validate();
    long len = getLongArgument(0).value();
    try {
      LzmaDecoder decoder = new LzmaDecoder();
      // Properties are applied only when non-empty data was set.
      if (this.data != null && this.data.length > 0)
        decoder.initFromProperties(this.data); 
      decoder.decode(this.input, this.output, len);
    } catch (IOException e) {
      throw new OAuthException(e);
    } 
  }
  
  @Override
  public void setData(byte[] data) {
    this.data = data;
  }
  
  @Override
  public void setInputStream(int index, InputArgument arg) throws OAuthException {
    super.setInputStream(index, arg);
    // The index is not checked, so the last stream set is the one decoded.
    this.input = arg.getStream();
  }
  
  @Override
  public void setOutputStream(int index, OutputArgument arg) throws OAuthException {
    super.setOutputStream(index, arg);
    this.output = arg.getStream();
  }
}
