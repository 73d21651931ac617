package TelnoLin;

/**
 * Glob patterns: "*" matches any run of characters, "?" any one character.
 */
public class Wildcard {

    public static boolean globMatch(String value, String pattern) {
        if (value == null || pattern == null)
            return false;
        int v = 0, p = 0, star = -1, mark = 0;
        while (v < value.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
                v++;
                p++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                mark = v;
            } else if (star >= 0) {
                p = star + 1;
                v = ++mark;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
