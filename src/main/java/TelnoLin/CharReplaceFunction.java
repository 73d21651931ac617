/*
 * Scalar function that puts the first character of args[1] in front of each occurrence of the
 * first character of args[0]. A doubled occurrence is instead collapsed to one character, with
 * nothing inserted.
 */
package TelnoLin;

public class CharReplaceFunction extends FunctionBase implements ScalarFunction {
    @Override
    public String apply(String inputString, String[] args)
            throws ActionException {

        // Only the first character of each argument is used, and any arguments beyond two are
        // ignored.
        if(args.length < 2){
            throw new ActionException(StringUtils.nameOf(this),
                    "You passed an incorrect number of arguments to " + StringUtils.nameOf(this));
        }

        if( args[0].length() <= 0 || args[1].length() <= 0){
            throw new ActionException(StringUtils.nameOf(this),
                    "You passed incorrect arguments to " + StringUtils.nameOf(this));
        }

        String result = "";

        // ORIGINAL
        char originalChar = args[0].charAt(0);

        // REPLACEMENT
        char replacementChar = args[1].charAt(0);

        for(int i=0; i<inputString.length(); i++) {

            if(inputString.charAt(i) == originalChar) {

                // Example with original x and replacement #: axb gives a#xb, axxb gives axb
                // because i += 1 skips the second x, and a trailing x in ax gives a#x.
                if(i+1 < inputString.length()) {

                    if (inputString.charAt(i + 1) != originalChar) {
                        result += replacementChar;
                        result += inputString.charAt(i);
                    } else {
                        result += inputString.charAt(i);
                        i += 1;
                    }

                } else {
                    result += replacementChar;
                    result += inputString.charAt(i);
                }

            } else {
                result += inputString.charAt(i);
            }
        }

        return result;
    }
}
