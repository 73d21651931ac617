package TelnoLin;

/**
 * Where the HTTP exchanges of a request are recorded as a test file (__genhttptestfile): the file,
 * the folder for streamed bodies and the generator's parameters.
 */
public class TestFileGenerator {

    private final String file;
    private final String streamDir;
    private final String params;

    private TestFileGenerator(String file, String streamDir, String params) {
        this.file = file;
        this.streamDir = streamDir;
        this.params = params;
    }

    public static TestFileGenerator create(String file, String streamDir, String params) {
        return new TestFileGenerator(file, streamDir, params);
    }
}
