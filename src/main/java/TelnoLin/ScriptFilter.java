package TelnoLin;

/**
 * Decides which script files in a folder are left out: hidden files (a name starting with ".",
 * such as the "._name.rsd" copies some systems leave).
 */
public class ScriptFilter {

    public static boolean isExcluded(String fileName) {
        return fileName == null || fileName.startsWith(".");
    }
}
