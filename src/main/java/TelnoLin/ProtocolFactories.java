/*
 * Groups two ElementFactory implementations. Each builds a decoder for a numeric type code through
 * a new builder on every call, and the extended one can also build flexible decoders.
 */
package TelnoLin;

public class ProtocolFactories {

  public static class PlainProtocolFactory extends Object implements ElementFactory {
    @Override
    public ValueDecoder createElement(int type)
    {
      return new PlainDecoders.Builder().build(type);
    }
  }

  public static class ExtendedProtocolFactory extends Object implements ElementFactory {
    @Override
    public ValueDecoder createElement(int type)
    {
      return new ExtendedDecoders.Builder().build(type);
    }

    public FlexibleDecoder createFlexibleProtocol(int type)
    {
      return new FlexibleDecoders.Builder().build(type);
    }
  }
}
