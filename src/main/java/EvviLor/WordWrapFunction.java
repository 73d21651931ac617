/*
 * Wraps text into lines of at most lineLength characters, joined by a newline string. It prefers
 * breaking at the last delimiter-regex match within each window, and the delimiter at a break is
 * dropped. An empty delimiter gives hard breaks every lineLength characters.
 */
package EvviLor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import TelnoLin.*;

public class WordWrapFunction extends FunctionBase implements ScalarFunction
{
  /**
   *
   * @param string Input data
   * @param args Arguments that may be applied to the processing
   * @return Function may choose to change the string data
   * @throws TransformException Transformer Exception
   */
  @Override
public String apply(String string, String[] args) throws ActionException
  {
    int lineLength = 75;
    String newLineCharaters = StringUtils.NEWLINE;
    boolean acceptLongerWords = false;
    String delimustr = " ";

    // Optional arguments, in order: line length, newline text, whether overlong words may be cut,
    // and the delimiter regex.
    if (args != null)
    {
      if (args.length > 0)
      {
        lineLength = StringUtils.toInt(args[0], lineLength);
      }
      if (args.length > 1)
      {
        newLineCharaters = args[1];
      }
      if (args.length > 2)
      {
        acceptLongerWords = StringUtils.toBoolean(args[2], acceptLongerWords);
      }
      if (args.length > 3)
      {
        delimustr = args[3];
      }
    }

    if (lineLength < 1)
    {
    	lineLength = 1;
    }

    // Input that already fits, or an empty newline string, is returned unchanged.
    if (lineLength >= string.length())
    {
      return string;
    }

    if (StringUtils.isEmpty(newLineCharaters))
    {
    	return string;
    }

    StringBuilder result = new StringBuilder();

    // Handling when the pattern is not given
    if (StringUtils.isEmpty(delimustr))
    {
      // Example: "abcdefg" with length 3 becomes "abc", "def" and "g" joined by the newline.
      while (string.length() > lineLength)
      {
        if (result.length() > 0)
        {
          result.append(newLineCharaters);
        }
        result.append(string.substring(0, lineLength));
        string = string.substring(lineLength);
      }
      if (string.length() > 0)
      {
        if (result.length() > 0)
        {
          result.append(newLineCharaters);
        }
        result.append(string);
      }
      return result.toString();
    }

    Pattern delimu = Pattern.compile(delimustr);
    while (string.length() > lineLength)
    {
      // interested in the position of the last match
      int index = -1;
      // Example: "hello world foo" with length 8: the window "hello wo" has its last space at 5,
      // giving "hello"; then "world fo" gives "world", and "foo" is appended after the loop.
      Matcher matcher = delimu.matcher(string.substring(0, lineLength));
      while (matcher.find())
      {
        index = matcher.start();
      }

      if (index == 0)
      {
        // A match at position 0 drops one leading character and retries.
        string = string.substring(1);
      }
      else if (index > 0)
      {
        if (result.length() > 0)
        {
          result.append(newLineCharaters);
        }
        result.append(string.substring(0, index));
        // Skips one character after the break, the first of the match.
        string = string.substring(index + 1);
      }
      else if (acceptLongerWords)
      {
        if (result.length() > 0)
        {
          result.append(newLineCharaters);
        }
        // No delimiter in the window and overlong words allowed: cut at exactly lineLength.
        result.append(string.substring(0, lineLength));
        string = string.substring(lineLength);
      }
      else
      {
        // no delimiter within the line: break at the first delimiter of the rest
        matcher = delimu.matcher(string);
        index = matcher.find() ? matcher.start() : -1;
        if (index > 0)
        {
          if (result.length() > 0)
          {
            result.append(newLineCharaters);
          }
          result.append(string.substring(0, index));
          string = string.substring(index + 1);
        }
        else
        {
          // we cannot find a match break
          break;
        }
      }
    }
    if (string.length() > 0)
    {
      if (result.length() > 0)
      {
        result.append(newLineCharaters);
      }
      result.append(string);
    }
    return result.toString();
  }
}
