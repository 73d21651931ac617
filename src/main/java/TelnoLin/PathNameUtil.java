package TelnoLin;

/**
 * Used to parse node with acceptable parameters
 * to produce name of this node.
 */
public class PathNameUtil {
  /*The wild card for all path segment.*/
  public static String wildcard = "%";

  /**
   * Return name of current path node, with checking if
   * it is a wildcard.
   *
   * @param path         The current path
   * @param prefix       Text placed between the parent name and "child"
   * @param useWildcard just checking to be wildcard or not.
   * @return name The name of current path.
   * @throws Exception If error occurs
   */
  public static String nameFromPath(final String path, final String prefix,
                                    final boolean useWildcard) throws Exception {
    return nameFromPath(path, prefix, useWildcard, false);
  }

  /**
   * Return name of current path node, with more advanced
   * parameter setting.
   *
   * @param path            The current path
   * @param prefix          Text placed between the parent name and "child"
   * @param useWildcard    just checking to be wildcard or not.
   * @param isObjectUnwrapped Whether a wildcard segment is named after its parent
   *                        with the "child" suffix.
   * @return name The name of current path.
   * @throws Exception If error occurs
   */
  public static String nameFromPath(final String path, final String prefix,
                                    final boolean useWildcard,
                                    final boolean isObjectUnwrapped) throws Exception {
    // Uses the shared static wildcard, so changing PathNameUtil.wildcard changes what every two-
    // and three-argument call treats as a wildcard segment.
    return nameFromPath(path, prefix, useWildcard, isObjectUnwrapped, wildcard);
  }

  /**
   * Return the last segment of a '/' separated path. If that segment is the
   * separator, the parent segment is used instead.
   * @param path            The current path
   * @param prefix          Text placed between the parent name and "child"
   * @param useWildcard    just checking to be wildcard or not.
   * @param isObjectUnwrapped Whether a wildcard segment is named after its parent
   *                        with the "child" suffix.
   * @param separator        The wildcard segment (%)
   * @return name  Name of current path.
   * @throws Exception If error occurs
   */
  public static String nameFromPath(final String path, final String prefix,
                                    final boolean useWildcard,
                                    final boolean isObjectUnwrapped,
                                    final String separator) throws Exception {
    // Without a '/', the whole path is the name. For example, "a/b/%" with useWildcard gives "b";
    // with isObjectUnwrapped and prefix "_" it gives "b_child".
    int index = path.lastIndexOf('/');
    String name = path.substring(index + 1);
    // Only one level is stepped back, so "a/%/%" yields "%".
    if (useWildcard && index >= 0 && name.equals(separator)) {
      String sub = path.substring(0, index);
      index = sub.lastIndexOf('/');
      name = sub.substring(index + 1);
      // Name the wildcard segment after its parent with the "child" suffix.
      if (isObjectUnwrapped) {
        name += prefix + "child";
      }
    }
    return name;
  }
}
