package TelnoLin;

/**
 * Settings and shared parts of one file reader: the codecs that decompress its pages.
 */
public class ReaderConfig {
	final CodecRegistry codecs = new CodecRegistry(new CodecContext(), 64 * 1024);
}
