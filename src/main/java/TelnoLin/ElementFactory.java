package TelnoLin;

/**
 * Maps an integer type identifier to a decoder, returning a fresh instance per call.
 */
interface ElementFactory {

	/**
	 * Creates an element for the given type identifier.
	 * 
	 * @param typeId
	 *            identifier of the type to create.
	 * 
	 * @return a new instance of the specified type.
	 */
	ValueDecoder createElement(int typeId);

}
