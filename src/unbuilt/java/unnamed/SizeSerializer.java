package unnamed;

import android.os.Bundle;
import android.util.Size;

public final class SizeSerializer implements KSerializer {
   public static final SizeSerializer INSTANCE = new SizeSerializer();
   public static final ClassDescriptor descriptor = ImageLoader.buildDescriptor("android.util.Size", new SerialDescriptor[0]);

   @Override
   public final Object deserialize(Decoder decoder) {
      decoder.getClass();
      // Only bundle-backed decoders are supported; any other decoder raises a mismatch error.
      if (decoder instanceof BundleDecoder) {
         BundleDecoder bundleDecoder = (BundleDecoder)decoder;
         Bundle data = bundleDecoder.bundle;
         data.getClass();
         String key = bundleDecoder.key;
         key.getClass();
         Size size = data.getSize(key);
         // A missing key or a null Size throws instead of returning null.
         if (size == null) {
            AppUtils.throwMissingKey(key);
            throw null;
         } else {
            return size;
         }
      } else {
         Assertions.raise(Progressions.decoderMismatch(descriptor.serialName, decoder));
         return null;
      }
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      Size size = (Size)value;
      // A null value fails here, before any encoding.
      size.getClass();
      // Writes the Size directly into the encoder's bundle under its current key; other encoders
      // raise a mismatch error.
      if (encoder instanceof BundleEncoder) {
         BundleEncoder bundleEncoder = (BundleEncoder)encoder;
         Bundle data = bundleEncoder.bundle;
         data.getClass();
         String key = bundleEncoder.key;
         key.getClass();
         data.putSize(key, size);
      } else {
         Assertions.raise(Progressions.encoderMismatch(descriptor.serialName, encoder));
      }

   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
