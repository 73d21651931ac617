package TelnoLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression matched against whole strings.
 */
class RegexMatcher {

    private final Pattern pattern;

    RegexMatcher(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    boolean matches(String input) {
        return pattern.matcher(input).matches();
    }

    /**
     * The match of the whole input, with its groups; call matches first.
     */
    Matcher match(String input) {
        Matcher m = pattern.matcher(input);
        m.matches();
        return m;
    }
}
