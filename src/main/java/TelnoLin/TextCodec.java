package TelnoLin;

import java.nio.charset.StandardCharsets;

/**
 * The text of cached script output (UTF-8).
 */
public class TextCodec {

    public static String decode(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }
}
