package TelnoLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The engine connection's logger. Messages whose level is at most the Verbosity level (default 1)
 * and whose category passes the LogCategories filter ("DEFAULT;+X;-Y*", see
 * AbstractLogger.parseFilter) are appended to the Logfile; without a Logfile nothing is written.
 * Secrets are masked: the values of connection properties named like a password, secret, token,
 * key or signature, and "name=value" pairs of those names.
 */
public class EngineLogger extends AbstractLogger {

    private final String logfile;

    private final SensitiveDataMasker masker = new SensitiveDataMasker();

    /**
     * @param properties the connection properties, looked up without regard to case.
     */
    public EngineLogger(Map<String, String> properties) {
        super("NO_ID");
        this.logfile = properties.get("Logfile");
        String verbosity = properties.get("Verbosity");
        this.level = StringUtils.isInteger(verbosity) ? Integer.parseInt(verbosity.trim()) : 1;
        parseFilter(properties.get("LogCategories"));
        for (String[] names : new String[][] { SensitiveDataMasker.oauthTokenKeys, SensitiveDataMasker.headerNames,
                SensitiveDataMasker.oauthAttributeNames })
            for (String name : names)
                masker.addFieldName(name);
        for (Map.Entry<String, String> e : properties.entrySet()) {
            if (e.getKey().matches("(?i).*(password|secret|token|key|signature)")) {
                masker.addFieldName(e.getKey());
                if (!StringUtils.isEmpty(e.getValue()))
                    masker.addReplacement(e.getValue(), MaskRule.MASK);
            }
        }
    }

    /**
     * Logs the exception's message, class and the stack of its root cause.
     */
    public void log(int lvl, LogCategory category, Throwable exception) {
        logException(lvl, category, exception);
    }

    @Override
    protected boolean isActive() {
        return !StringUtils.isEmpty(logfile);
    }

    @Override
    protected void writePrefix(StringBuilder sb) {
        sb.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date())).append('\t');
    }

    @Override
    protected synchronized void writeMessage(int lvl, String msg) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(logfile, true), StandardCharsets.UTF_8)) {
            w.write(masker.mask(msg, "key_value"));
            w.write(System.lineSeparator());
        } catch (IOException ignore) {
            // a log file that cannot be written must not fail the operation being logged
        }
    }
}
