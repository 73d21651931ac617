package TelnoLin;

/**
 * The base of key and name/value records; a copy is made with clone.
 */
public abstract class BaseKey implements Cloneable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
