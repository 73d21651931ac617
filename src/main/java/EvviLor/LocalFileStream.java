/*
 * Moves bytes between the caller and a stream, counting each byte written or read. For writes,
 * open() uses a supplied OutputStream without taking ownership, or else creates the file directory
 * + fileName through a buffered stream that it owns. The fileName field must be set before open(),
 * since open() reads the field and not a parameter. close() closes only owned streams unless
 * finalClose is set.
 */
package EvviLor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalFileStream extends StreamEndpoint
{
  String name = "";
  String path = "";
  
  OutputStream output = null;
  boolean ownsOutput = false;
  
  InputStream input = null;
  boolean ownsInput = false;
  
  long bytesTransferred = 0;
  
  String fileName = "";
  String directory = "";
  int fileCount = 0;
  int lineWidth = 0;

  boolean overwrite = false;
  
  LocalFileStream(int lineWidth) 
  {
    this.lineWidth = lineWidth;
  }
  
  // for writes only
  public void open(String dir, OutputStream out, boolean overwrite) throws CoreException 
  {
    if (out != null)
    {
      this.ownsOutput = false;
      this.output = out;
    }
    else if (dir != null && dir.length() > 0 && fileName != null && fileName.length() > 0)
    {
      this.ownsOutput = true;
      // Makes sure the directory ends with a slash so that the file name can be appended directly.
      if (dir.endsWith("/") == false)
      {
        dir += "/";
      }

      // Error 613 is raised before the stream is created, so an existing file is not truncated.
      if (!overwrite && new File(dir + fileName).exists()) 
      {
        throw new CoreException(613, "LocalFile exists and Overwrite is set to False.");
      }
      
      try
      {
        this.output = new BufferedOutputStream(new FileOutputStream(dir + fileName));
      }
      catch(IOException e)
      {
        throw new CoreException(e);
      }
    }
  }

  public void write(byte[] bytes) throws IOException
  {
    // Bytes are counted even when no output stream was opened.
    if (bytes != null && bytes.length > 0)
    {
      this.bytesTransferred += bytes.length;
      if (this.output != null)
      {
        this.output.write(bytes);
      }
    }
  }
  
  public int read(byte[] bytes) throws IOException
  {
    int read = this.input.read(bytes);
    // A return of -1 at end of stream is not added to the count.
    if (read > 0)
    {
      this.bytesTransferred += read;
    }
    return read;
  }

  public void close(boolean finalClose) throws IOException
  {
    if (this.output != null)
    {
      if (this.ownsOutput || finalClose)
      {
        this.output.close();
      }
    }
    if (this.input != null)
    {
      if (this.ownsInput || finalClose)
      {
        this.input.close();
      }
    }
  }
  
  public void closeQuietly(boolean finalClose)
  {
    try
    {
      close(finalClose);
    }
    catch(IOException e)
    {
      // ignore exception
    }
  }

  public int getBytesTransferred()
  {
    return toIntCount(this.bytesTransferred);
  }
}
