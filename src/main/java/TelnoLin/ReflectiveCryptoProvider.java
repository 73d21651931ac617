/*
 * Loads a crypto provider class by name and instantiates it. Each algorithm lookup is forwarded by
 * reflection to a public method of that instance with the matching name. Any failure during a
 * lookup surfaces as a CryptoException.
 */
package TelnoLin;

import java.lang.reflect.Method;
import java.util.List;

class ReflectiveCryptoProvider extends CryptoProvider {
	private String name = "";
	private Object provider = null;

	private static Object invokeMethod(Object obj, String methodName,
			Object[] parameters) throws CryptoException {
		try {
			// Parameter types are taken from the arguments' runtime classes, so getMethod finds
			// only a method declared with exactly those classes. A null argument fails here and is
			// reported through the catch below.
			Class[] parameterTypes = new Class[0];
			if (parameters != null) {
				parameterTypes = new Class[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					parameterTypes[i] = parameters[i].getClass();
				}
			}

			Method theMethod = obj.getClass().getMethod(methodName,
					parameterTypes);
			return theMethod.invoke(obj, parameters);
		} catch (Exception e) {
			throw new CryptoException("Could not call method \"" + methodName
					+ "\": method does not exist.");
		}
	}

	private static Object createProvider(Object obj, String methodName,
			String algorithmName, String algorithmType) throws CryptoException {
		try {
			Object providerObject = invokeMethod(obj, methodName,
					new Object[] { algorithmName });
			return providerObject;
		} catch (Exception e) {
			throw new CryptoException("Could not create instance of "
					+ algorithmType + " \"" + algorithmName + "\": "
					+ OAuthException.describe(e));
		}
	}

	private static Object instantiate(Class theClass) throws Exception {
		// Needs a no-argument constructor that this class can access.
		return theClass.newInstance();
	}

	public ReflectiveCryptoProvider(String providerName) throws Exception {
		// The name must be a fully qualified class name that this class's loader can find.
		Class providerClass = Class.forName(providerName);
		this.provider = instantiate(providerClass);
		this.name = providerName;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public List listAsymmetricAlgorithms() throws CryptoException {
		// A null parameter array looks up and calls the no-argument method.
		return (List) invokeMethod(this.provider,
				"getAsymmetricAlgorithms", null);
	}

	@Override
	public AsymmetricAlgorithm getAsymmetricAlgorithm(String algorithmName)
			throws CryptoException {
		return (AsymmetricAlgorithm) createProvider(this.provider,
				"getAsymmetricAlgorithm", algorithmName,
				"asymmetric algorithm");
	}

	@Override
	public HashAlgorithm getHashAlgorithm(String algorithmName) throws CryptoException {
		return (HashAlgorithm) createProvider(this.provider,
				"getHashAlgorithm", algorithmName, "hash algorithm");
	}

	@Override
	public KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithmName)
			throws CryptoException {
		return (KeyedHashAlgorithm) createProvider(this.provider,
				"getKeyedHashAlgorithm", algorithmName,
				"keyed hash algorithm");
	}

	@Override
	public RandomNumberGenerator getRandomNumberGenerator(String algorithmName)
			throws CryptoException {
		return (RandomNumberGenerator) createProvider(this.provider,
				"getRandomNumberGenerator", algorithmName,
				"random number generator");
	}

	@Override
	public SymmetricAlgorithm getSymmetricAlgorithm(String algorithmName)
			throws CryptoException {
		return (SymmetricAlgorithm) createProvider(this.provider,
				"getSymmetricAlgorithm", algorithmName,
				"symmetric algorithm");
	}
}
