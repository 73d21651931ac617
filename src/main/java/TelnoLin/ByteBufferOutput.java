/*
 * Collects written bytes in memory in a ByteArrayOutputStream, so the caller can read back the
 * byte count or the bytes written so far. reset empties the buffer for reuse.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteBufferOutput extends ByteOutput 
{

    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    
    public ByteBufferOutput ()
    {
    }
    
    @Override 
    public void write (byte[] bytes, int index, int length) 
            throws IOException 
    {
        // A failed write goes to the inherited handleError instead of propagating directly.
        try 
        {
            out.write(bytes, index, length);  
        } catch(Exception e) 
        {
           handleError( e );  
        }
    }

    public int getSize ()
            throws IOException 
    {
        return out.size();
    }
    
    @Override
    public byte[] toByteArray()
            throws IOException 
    {
        return out.toByteArray();
    }

    public void reset() throws IOException 
    {
        out.reset();    
    }
}
