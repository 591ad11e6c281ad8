/*
 * Serializes a Boolean by handing it straight to the encoder's or decoder's boolean primitive,
 * using one shared descriptor.
 */
package unnamed;

public final class BooleanSerializer implements KSerializer {
   public static final BooleanSerializer INSTANCE = new BooleanSerializer();
   /**
    * Primitive descriptor with the serial name "kotlin.Boolean".
    */
   public static final PrimitiveSerialDescriptor descriptor = new PrimitiveSerialDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN.INSTANCE);

   @Override
   public final Object deserialize(Decoder decoder) {
      // Fails with NullPointerException on a null decoder before any decoding.
      decoder.getClass();
      // The primitive result is boxed to satisfy the Object return type.
      return decoder.decodeBoolean();
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      // Unboxing throws NullPointerException for a null value.
      encoder.encodeBoolean((Boolean) value);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
