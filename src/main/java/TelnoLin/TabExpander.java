/*
 * Replaces each tab in the source value with a run of spaces; the width comes from the first
 * parameter, with 8 as the default and as the fallback passed to StringUtils.toInt.
 */
package TelnoLin;

public class TabExpander extends FunctionBase implements ScalarFunction {
   @Override
   public String apply(String sourceValue, String[] parameters)
      throws ActionException {
      int tabWidth;
      String newValue = "";
      
      if ((parameters != null) && (parameters.length > 0)) {
         tabWidth = StringUtils.toInt(parameters[0], 8);
      } else {
         tabWidth = 8;
      }

      //build the run of spaces that replaces each tab
      for (int x=0; x < tabWidth; x++) {
         // A width of zero or less leaves newValue empty, so tabs are removed.
         newValue += " ";
      }

      return sourceValue.replaceAll("\t", newValue);
   }
}
