/*
 * Reads a script's text as UTF-8 through open, which picks the source by the form of the path. Any
 * I/O failure, including a path found nowhere, becomes an ActionException naming the path.
 */
package TelnoLin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text of a script file: a jar URL ("jar:file:...!/entry"), a class path resource or a
 * plain file.
 */
public class ResourceFiles {

    /**
     * The stream is copied in 8192-byte chunks into memory and decoded only once at the end, so a
     * multi-byte UTF-8 character split across two chunks still decodes whole. The
     * try-with-resources closes the stream.
     */
    public static String readText(String path) throws ActionException {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new ActionException("rsb", "Cannot read the script '" + path + "': " + ex.getMessage(), ex);
        }
    }

    private static InputStream open(String path) throws IOException {
        if (path.startsWith("jar:"))
            return new URL(path).openStream();
        // A leading "/" is dropped because the class loader resolves names from the class path
        // root. When no resource matches, the path is opened as a file, and a missing file throws
        // an IOException that readText turns into an ActionException.
        InputStream in = ResourceFiles.class.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
        return in != null ? in : new FileInputStream(path);
    }
}
