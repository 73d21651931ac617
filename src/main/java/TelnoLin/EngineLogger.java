package TelnoLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The engine connection's logger. Messages whose level is at most the Verbosity level are
 * appended to the Logfile; without a Logfile nothing is written.
 */
public class EngineLogger {

    private final String logfile;

    private final int level;

    public EngineLogger(String logfile, int level) {
        this.logfile = logfile;
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isEnabled(int lvl) {
        return lvl <= this.level && logfile != null && logfile.length() > 0;
    }

    public void log(int lvl, LogCategory category, String message) {
        if (!isEnabled(lvl))
            return;
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date())).append('\t').append(lvl).append('\t');
        if (category != null)
            sb.append('[').append(category).append("] ");
        sb.append(message);
        writeMessage(sb.toString());
    }

    /**
     * Logs the exception's message and class.
     */
    public void log(int lvl, LogCategory category, Throwable exception) {
        if (exception == null || !isEnabled(lvl))
            return;
        log(lvl, category, exception.getMessage() + "\r\n" + exception.getClass().getName());
    }

    private synchronized void writeMessage(String line) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(logfile, true), StandardCharsets.UTF_8)) {
            w.write(line);
            w.write(System.lineSeparator());
        } catch (IOException ignore) {
            // a log file that cannot be written must not fail the operation being logged
        }
    }
}
