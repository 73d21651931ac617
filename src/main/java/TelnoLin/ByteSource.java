/*
 * Gives one read, seek and length interface over three backings: a RandomAccessFile, an in-memory
 * byte array, or an InputStream. Each constructor sets exactly one of them, and every method
 * checks file first, then stream, then the array. The position is the file pointer for files,
 * position for arrays, and streamPosition for streams, which counts only bytes that reads actually
 * return. A stream seek goes back to the start, by reset or a backward skip, and then skips
 * forward to the target; bufferStream measures the stream once so length() can report it.
 */
package TelnoLin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Supports file, byte array and stream-based IO operations.
 * 
 * <p/>
 * Note that for streams the seek() operation resets the stream when mark/reset is supported,
 * otherwise it tries to skip backwards.
 */
class ByteSource {
    private RandomAccessFile file = null;
    private byte[] bytes = null;
    /**
     * Index of the next byte to return from bytes; it ranges from 0 to bytes.length, where it
     * means end of input.
     */
    private int position = 0;

    private InputStream stream = null;
    private long streamPosition = 0;
    /**
     * Stays -1 until bufferStream records the measured length; length() uses it only when it is
     * positive.
     */
    private long streamLength = -1;

    public ByteSource(String fileName, String accessMode) throws IOException {
        this.file = new RandomAccessFile(fileName, accessMode);
    }
    
    public ByteSource(File f, String accessMode) throws IOException {
        this.file = new RandomAccessFile(f, accessMode);
    }

    public ByteSource(byte[] bytes) throws IOException {
        this.bytes = ByteConverter.copy(bytes);
    }
    
    public ByteSource(InputStream stream) throws IOException {
    	this.stream = stream;
    }

    public boolean isFileBacked() {
        return file != null;
    }

    public int read() throws IOException {
        if (this.file != null) {
            return this.file.read();
        } else if (this.stream != null) {
        	int ret = this.stream.read();
        	// End of stream (-1) leaves streamPosition unchanged, so it keeps counting only bytes
        	// actually delivered.
        	if (ret > -1) {
        		this.streamPosition++;
        	}
        	return ret;
        } else {
            if (this.position < this.bytes.length) {
                // Masking makes the value unsigned, so a stored byte -1 is returned as 255 and
                // only true end of input gives -1.
                return (int) bytes[position++] & 0xFF;
            } else {
                return -1;
            }
        }
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.file != null) {
            return this.file.read(buffer, offset, length);
        } else if (this.stream != null) {
        	int ret = this.stream.read(buffer, offset, length);
        	// A return of 0 or -1 moves nothing, so only positive counts advance the stream
        	// position.
        	if (ret > 0) {
        		this.streamPosition += ret;
        	}
        	return ret;
        } else {
            if (this.position < this.bytes.length) {
                // The request is clamped to what remains: with 10 bytes, position 8 and length 5,
                // two bytes are copied, position becomes 10 and 2 is returned; the next call
                // returns -1.
                if (length > this.bytes.length - this.position) {
                    length = this.bytes.length - this.position;
                }

                System.arraycopy(this.bytes, this.position, buffer, offset, length);
                this.position += length;
                return length;
            } else {
                return -1;
            }
        }
    }

    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public long getPosition() throws IOException {
        if (this.file != null) {
            return this.file.getFilePointer();
        } else if (this.stream != null) {
            return this.streamPosition;
        } else {
            return (long) this.position;
        }
    }

    public void seek(long pos) throws IOException {
        if (this.file != null) {
            this.file.seek(pos);
        } else if (this.stream != null) {
        	// Either path returns the stream to its start before the forward skip below, so a seek
        	// target is always measured from byte 0.
        	if (this.stream.markSupported()) {
        		this.stream.reset();
        	} else {
        		long skipped = this.stream.skip(-this.streamPosition);
        		
        		if (skipped != -this.streamPosition) {
        			throw new OAuthException(130, "The specified stream does not support seeking.");
        		}
        	}
        	
            this.stream.skip(pos);
            // The position is set to pos no matter how many bytes the skip above really moved.
            this.streamPosition = pos;
        } else {
            // pos equal to the array length is allowed; the next read then reports end of input.
            if (pos < 0 || pos > this.bytes.length) {
                throw new IOException("Array index out of bounds.");
            } else {
                this.position = (int) pos;
            }
        }
    }

    public long length() throws IOException {
        if (this.file != null) {
            return this.file.length();
        } else if (this.stream != null) {
        	if (this.streamLength > 0) {
        		return this.streamLength;
        	} else {
        		// Without a measured length this is only the bytes read so far plus what
        		// available() reports right now.
        		return this.streamPosition + this.stream.available();
        	}
        } else {
            return this.bytes.length;
        }
    }
    
    public void bufferStream() throws IOException {
		if (this.stream == null) {
			return;
		}
		
        // Skips forward over whatever available() reports until it reports nothing or a skip moves
        // no bytes; pos then holds the total length.
        long pos = this.streamPosition;
        
    	while (this.stream.available() > 0) {
    		long nbytes = this.stream.available();
    		long skipped = this.stream.skip(nbytes);
    		if (skipped <= 0) {
    			break;
    		} else {
    			pos += skipped;
    		}
    	}
    	
    	this.streamLength = pos;
    	
    	// A ByteArrayInputStream is reset; any other stream is skipped by the negative distance
    	// back to the position it had before measuring.
    	if (this.stream instanceof ByteArrayInputStream) {
    		this.stream.reset();
    	} else {
    		this.stream.skip(this.streamPosition - pos);
    	}
    }

    /**
     * Only the file backing is closed here; a stream passed in is left open.
     */
    public void close() throws IOException {
        if (this.file != null) {
            this.file.close();
        }
    }

    /**
     * At end of input the file path throws EOFException and the array path throws IOException,
     * while a stream yields (byte) -1 without an error.
     */
    public byte readByte() throws IOException {
        if (this.file != null) {
            return this.file.readByte();
        } else if (this.stream != null) {
        	int ret = this.stream.read();
        	if (ret > -1) {
        		this.streamPosition++;
        	}
        	return (byte) ret;
        }
        
        if (this.position < this.bytes.length) {
            return this.bytes[this.position++];
        } else {
            throw new IOException("End of input reached.");
        }
    }

}
