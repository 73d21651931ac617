package TelnoLin;

/**
 * Script files (.rsd, .rsb) a connection holds besides its Location folder and the built-in
 * scripts, by file name.
 */
public interface EmbeddedSources {

    String[] getNames() throws Exception;

    /**
     * The script text, or null for an unknown name.
     */
    String getContent(String name) throws Exception;

    /**
     * With mustExist, an unknown name fails instead of giving null.
     */
    String getContent(String name, boolean mustExist) throws Exception;
}
