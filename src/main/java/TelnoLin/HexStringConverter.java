/*
 * Turns a byte array into hexadecimal text prefixed with "0x" through the HexFormatter. Null
 * passes through as null, and any other input type is rejected with an SQL-sourced error.
 */
package TelnoLin;

class HexStringConverter implements ValueConverter {
    private final HexFormatter converter;

    public HexStringConverter(HexFormatter converterRegistry) {
        this.converter = converterRegistry;
    }

    @Override
    public Object convert(Object inputValue, TypeInfo options) throws Exception {
        if (inputValue == null) {
            return null;
        }

        if (inputValue instanceof byte[]) {
            try {
                return "0x" + converter.format(inputValue);
            } catch (Exception ex) {
                throw ErrorUtils.wrap(ex, ErrorSource.SQL);
            }
        } else {
            throw ErrorUtils.create(ErrorSource.SQL, "Could not cast the value to string with \"" + inputValue.getClass().getName() + "\".");
        }
    }
}
