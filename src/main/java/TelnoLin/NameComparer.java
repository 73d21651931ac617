package TelnoLin;

/**
 * Compares the qualifiers of two names: they match when equal, or when either is not given.
 */
public class NameComparer {

	public boolean matches(String qualifier1, String qualifier2) {
		return qualifier1 == null || qualifier2 == null || qualifier1.equals(qualifier2);
	}
}
