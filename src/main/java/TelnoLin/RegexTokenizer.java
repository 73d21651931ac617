/*
 * Steps a Matcher through its matches, tracking the current match's bounds and the end of the
 * previous match.
 */
package TelnoLin;

import java.util.regex.Matcher;

/**
 * A RegexTokenizer determines whether or not the given input
 * can be matched against a regular expression pattern.
 */
class RegexTokenizer {

    private Matcher matcher = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;
    private boolean hasMatch = false;
    private String input = "";

    public RegexTokenizer(String input, Matcher matcher) {

        this.input = input;
        this.matcher = matcher;
        // reset already runs the first find, so hasMatchFound reports on the first match and the
        // first nextMatch call moves to the second one.
        reset();

    }

    public boolean hasMatchFound() {

        return hasMatch;
    }

    /**
     * A failed find leaves the stored bounds of the last match in place. hasMatch changes only in
     * reset.
     */
    public boolean nextMatch() {

        boolean result = false;
        if (this.matcher != null) {
            result = this.matcher.find();
            if (result) {
                this.previousEnd = this.matchEnd;
                this.matchStart = this.matcher.start();
                this.matchEnd = this.matcher.end();
            }
        }

        return result;
    }

    public String group(int groupIndex) {

        return this.matcher.group(groupIndex);
    }

    /**
     * With a null matcher, every position resets to zero and hasMatch becomes false.
     */
    public void reset() {

        if (this.matcher != null)
            this.matcher.reset();

        this.matchStart = 0;
        this.matchEnd = 0;
        this.previousEnd = 0;
        this.hasMatch = nextMatch();

    }

}
