package TelnoLin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Messages pass the level check, the isActive check and the category filter before formatting.
 * Subclasses supply writeMessage and isActive. Exceptions while formatting or writing are
 * swallowed, so logging never throws to the caller.
 */
public abstract class AbstractLogger implements LogSink {

    /**
     * A constant defining digits in HexaDecimal
     */
    protected static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
        'E', 'F'
    };

    protected int level;

    /**
     * The categories to log, keyed by their normalized name
     */
    protected HashMap<String, String> filter;

    /**
     * The default category ID
     */
    protected final String defaultId;

    /**
     * The known category names
     */
    protected String[] defaultNames;

    public AbstractLogger(final String defaultID) {
        this.defaultId = defaultID;
    }

    /**
     * Parses a filter string. <br>
     * The filter is a semicolon separated list of names and wildcards to
     * constrain the logging to particular categories.
     *
     * <pre>
     * Format:
     *            name |
     *           +name |
     *           -name |
     *            DEFAULT
     * </pre>
     *
     * A leading '-' excludes a name, DEFAULT stands for all known names.
     */
    public void parseFilter(final String filterString) {
        // Example: "DEFAULT;-Net*" keeps every known category except those matching Net*. "-Net*"
        // alone gives the same result, because exclusions alone start from the defaults. "+Foo" is
        // the same as "Foo", and empty entries are ignored.
        final String[] values = StringUtils.split(filterString, true, ';');
        ArrayList<String> include = new ArrayList<String>();
        ArrayList<String> exclude = new ArrayList<String>();
        boolean hasDefault = false;
        for (int ix = 0; ix < values.length; ix++) {
            final String name = values[ix].trim();
            if (name.startsWith("-")) {
                /* Excluded category */
                final String newName = name.substring(1);
                if (newName.length() > 0) {
                    exclude.add(newName);
                }
            } else {
                String newName = name;
                if (name.startsWith("+")) {
                    /* Skip the plus sign */
                    newName = name.substring(1);
                }
                /* Check if the default categories are to be included */
                if (StringUtils.equalsIgnoreCase(newName, "DEFAULT")) {
                    hasDefault = true;
                } else if (newName.length() > 0) {
                    /*
                     * Included category
                     */
                    include.add(newName);
                }
            }
        }

        if (include.size() == 0 && exclude.size() > 0) {
            /*
             * Only exclusions were given, so start from the default
             * categories.
             */
            hasDefault = true;
        }
        // Falls back to ErrorCodes.getDefaultNames when no known names are set or the array is
        // empty.
        String[] validCategories = defaultNames;
        if (validCategories == null || validCategories.length <= 0) {
            validCategories = ErrorCodes.getDefaultNames();
        }
        // With DEFAULT, explicit includes are kept as given and all known names are added.
        // Otherwise each include is expanded against the known names, so a dotless name matching
        // none of them is dropped.
        if (hasDefault) {
            /*
             * Include all known categories.
             */
            for (final String defaultName : validCategories) {
                include.add(defaultName);
            }
        } else {
            /* Replace any wildcards. */
            final ArrayList<String> newReports = new ArrayList<String>();
            for (final String issueName : include) {
                final String[] matchingNames = matchingNames(issueName, validCategories);
                for (final String matchingName : matchingNames) {
                    newReports.add(matchingName);
                }
            }
            include = newReports;
        }
        /* Handle any wildcards in the exclude names. */
        final ArrayList<String> newNegations = new ArrayList<String>();
        for (final String issueName : exclude) {
            final String[] matchingNames = matchingNames(issueName, validCategories);
            for (final String matchingName : matchingNames) {
                newNegations.add(matchingName);
            }
        }
        exclude = newNegations;
        /* Go through the list and remove any negations. */

        final ArrayList<String> finalReports = new ArrayList<String>();
        // Exclusion is compared ignoring case and always wins over inclusion.
        for (final String issueName : include) {
            boolean negated = false;
            for (final String negatedName : exclude) {
                if (StringUtils.equalsIgnoreCase(issueName, negatedName)) {
                    negated = true;
                    break;
                }
            }
            if (!negated) {
                finalReports.add(issueName);
            }
        }
        include = finalReports;
        /* Now store this categories in a map for fast searching. */
        this.filter = values.length == 0 ? null : new HashMap<String, String>();
        for (final String issueName : include) {
            // Keys come from StringUtils.toKey, and isEnabled looks up LogCategory.getKey, so both
            // must normalise names the same way. Duplicate names collapse into one entry.
            this.filter.put(StringUtils.toKey(issueName), issueName);
        }
    }

    /**
     * RET: The names that match the wildcard.
     */
    private static String[] matchingNames(
            final String reportName,
            final String[] validReportIdentifier) {

        // An empty name matches nothing.
        if (StringUtils.isEmpty(reportName)) {
            return new String[0];
        }

        // A name with a dot is taken literally, not matched as a wildcard, even if it is not a
        // known category.
        if (reportName.indexOf(".") != -1) {
            /* A name containing a dot is used as given. */
            return new String[] {
                reportName
            };
        }

        /* Return a list of all Categories that match this wildcard. */
        final ArrayList<String> results = new ArrayList<String>();
        final int length = validReportIdentifier.length;

        for (int ix = 0; ix < length; ix++) {
            if (StringUtils.matchesWildcard(validReportIdentifier[ix], reportName, true)) {
                results.add(validReportIdentifier[ix]);
            }
        }

        return results.toArray(new String[0]);
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public boolean isEnabled(final int lvl, final LogCategory postCategoryName) {
        // A message is logged only when its level is at most the configured level.
        if (lvl > this.level) {
            /* The category level is greater than the defined log level. */
            return false;
        }

        if (!isActive()) {
            /* The log trace mode isn't active at the moment */
            return false;
        }

        // A null category bypasses the filter.
        if (postCategoryName == null) {
            return true;
        }

        /* Filter out the category */
        boolean result = true;
        if (this.filter != null) {
            // A null filter (none given) lets every category through; an empty one lets none.
            result = this.filter.containsKey(postCategoryName.getKey());
        }

        return result;
    }

    @Override
    public void log(final int lvl,
            final LogCategory postCategoryName, final String message, final Object... args) {

        if (!isEnabled(lvl, postCategoryName)) {
            return;
        }

        try {
            final boolean haveName = postCategoryName != null;
            final boolean haveArguments = args != null && args.length > 0;
            final StringBuilder sb = new StringBuilder();
            writePrefix(sb);
            if (haveName) {
                // The category text goes after the prefix and before the message.
                this.withDefaultId(postCategoryName).appendTo(sb);
            }
            if (haveArguments) {
                /* Format the message */
                sb.append(StringUtils.format(message, true, args));
            } else {
                /* No arguments so no need for formatting */
                sb.append(message);
            }
            writeMessage(lvl, sb.toString());
        } catch (final Exception ignore) {
        }
    }

    /**
     * Writes two hex digits and a space per byte, with a line break after every 16 bytes. Each
     * block of up to 4096 bytes becomes one log call. For example, 20 bytes from start 0 give one
     * call: 16 bytes on the first line and 4 on the second.
     */
    @Override
    public void logHex(final int lvl, LogCategory postCategoryName,
            final byte[] data, final int start, final int end) {

        if (!isEnabled(lvl, postCategoryName)) {
            return;
        }

        try {
            final StringBuilder sb = new StringBuilder();
            int column = 1;
            boolean firstCall = true;

            sb.append("\r\n");
            int ix = start;
            while (ix < end) {
                column = 1;
                while (ix < end && column <= 4096) {
                    final byte b = data[ix++];
                    // b >> 4 sign-extends negative bytes, and the mask keeps only the high nibble.
                    // For example, (byte) 0xAB prints "AB ".
                    int v = b >> 4;
                    v &= 0xf;
                    sb.append(HEX_DIGITS[v]);
                    v = b;
                    v &= 0xf;
                    sb.append(HEX_DIGITS[v]);
                    sb.append(" ");
                    if (column % 16 == 0) {
                        sb.append("\r\n");
                    }
                    column++;
                }
                // No arguments are passed, so the hex text is appended without formatting.
                // isEnabled is checked again for each block.
                log(lvl, postCategoryName, sb.toString());
                sb.setLength(0);
                sb.append("\r\n");
                // Only the category of the second and later blocks gets " (Continued)", and it is
                // added once.
                if (firstCall && postCategoryName != null) {
                    /* Mark the following blocks as continued */
                    final String continuedName = postCategoryName.getName() + " (Continued)";
                    postCategoryName = postCategoryName.withName(continuedName);
                }
                firstCall = false;
            }
        } catch (final Exception ignore) {
        }
    }

    @Override
    public void logException(final int lvl, final LogCategory postCategoryName, final Throwable exception) {

        // Level 0 skips this early check, but the later log call still applies isEnabled. A
        // LoggableException logs itself through logTo instead.
        if (lvl != 0 && !isEnabled(lvl, postCategoryName)) {
            return;
        }

        if (exception == null) {
            return;
        }

        if (exception instanceof LoggableException) {
            ((LoggableException) exception).logTo(this, postCategoryName);
            return;
        }

        try {
            final String className = exception.getClass().getName();
            log(lvl, postCategoryName, StringUtils.getMessage(exception) + "\r\n"
                    + className + "\r\n" + formatRootCause(exception));
        } catch (final Exception ignore) {
        }
    }

    /**
     * Returns the category to be used in the trace file.<br>
     * A category without an ID gets the default ID, unless the default ID
     * is "NO_ID".
     */
    protected LogCategory withDefaultId(final LogCategory originalCategoryName) {
        LogCategory searchCategoryName = originalCategoryName;
        // defaultId must not be null when a category has no id. "NO_ID" turns off the default id.
        if (originalCategoryName.getId() == null) {
            if (!this.defaultId.equals("NO_ID")) {
                searchCategoryName = originalCategoryName.withId(this.defaultId);
            }
        }

        return searchCategoryName;
    }

    /**
     * Must be implemented to write the message to the log file.
     *
     * @param level The level of this message.
     * @param msg The log message.
     */
    protected abstract void writeMessage(final int level, final String msg);

    /**
     * @return true if this log trace mode is currently active.
     */
    protected abstract boolean isActive();

    /**
     * Writes any special prefix text before each message. The default does
     * nothing.
     *
     * @param stringBuffer The buffer to append data to.
     */
    protected void writePrefix(final StringBuilder stringBuffer) {
    }

    /**
     * Formats the stack of the root cause.
     *
     * @param exception The exception to format.
     * @return The formatted stack of the innermost cause.
     */
    protected String formatRootCause(final Throwable exception) {
        Throwable rootCause = exception;
        // Follows the cause chain to the innermost cause; only that stack trace is formatted.
        while (rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return StringUtils.getStackTrace(rootCause);
    }
}
