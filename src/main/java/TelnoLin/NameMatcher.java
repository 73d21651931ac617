/*
 * Two name references match when their qualifiers compare equal and either one's name equals the
 * other's alias; name t against alias t matches.
 */
package TelnoLin;

final class NameMatcher {
    private NameComparer comparer = new NameComparer();
    public boolean matches(NameRef n1, NameRef n2) {
        
        if (!comparer.matches(n1.getQualifier(), n2.getQualifier()))
            return false;
        boolean match1 = false, match2 = false;
        match1 = StringUtils.isEqual(n1.getName(), n2.getAlias());
        match2 = StringUtils.isEqual(n2.getName(), n1.getAlias());
        if (!match1&&!match2)
            return false;
        return true;
    }
}
