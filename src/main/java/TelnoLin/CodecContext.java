package TelnoLin;

import java.util.zip.Deflater;

/**
 * Settings the codecs take when they are made: the GZIP compression level.
 */
public class CodecContext {
	public int gzipLevel = Deflater.DEFAULT_COMPRESSION;
}
