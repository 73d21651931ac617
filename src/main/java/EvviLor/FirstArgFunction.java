package EvviLor;

public class FirstArgFunction extends BaseFunction implements StringFunction {

	@Override
	public String evaluate(String functionName, String[] nameses)
			throws ProcessingException {
		// Null or empty argument arrays hand null to the converter.
		return StringConverter.getInstance().convert(nameses != null
				&& nameses.length > 0 ? nameses[0]
				: null);
	}
}
