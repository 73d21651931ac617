/*
 * Scalar function that returns the last name component of a path; empty or blank input gives an
 * empty string.
 */
package TelnoLin;

import java.io.File;

public class FileNameExtractor extends FunctionBase implements ScalarFunction {
    @Override
    public String apply(String path, String[] args) throws ActionException {
        try {
            if(StringUtils.isNullOrEmpty(path) || StringUtils.isBlank(path)) {
                return "";
            }

            // If this throws, the fallback splits on whichever of \ or / comes last, so
            // dir/sub\a.txt gives a.txt, and a result of . or .. becomes an empty string.
            return new File(path).getName();
        }
        catch (Exception e) {
            // best effort

            int lastPathSeparatorIndex = Math.max(
                    path.lastIndexOf("\\"),
                    path.lastIndexOf("/"));

            String fileName = path;

            if(lastPathSeparatorIndex >= 0) {
                fileName = path.substring(lastPathSeparatorIndex + 1);
            }

            if(fileName.equals("..") || fileName.equals(".")) {
                fileName = "";
            }

            return fileName;
        }
    }
}
