/*
 * Keeps codecs as static fields created once at class initialization. The int and string codecs
 * wrap their provider's base codec in a CodecKey, the others are taken directly from their
 * providers, and stringSerializer comes from save.
 */
package unnamed

import java.util.Objects

abstract class TypeCodecs {
    companion object {
        /**
         * A null base codec throws here, which fails class initialization.
         */
        @JvmField
        val intCodec =
            CodecKey(Objects.requireNonNull(IntCodecProvider.baseCodec()), 1)
        @JvmField
        val stringCodec =
            CodecKey(Objects.requireNonNull(StringCodecProvider.baseCodec()), 1)
        @JvmField
        val boolCodec = BoolCodecProvider.codec
        @JvmField
        val longCodec = LongCodecProvider.codec
        @JvmField
        val doubleCodec = DoubleCodecProvider.codec
        @JvmField
        val floatCodec = FloatCodecProvider.codec
        @JvmField
        val shortCodec = ShortCodecProvider.codec
        @JvmField
        val byteCodec = ByteCodecProvider.codec
        @JvmField
        val stringSerializer = save(
            String::class,
            StringCodecProvider,
        ).codecKey
    }

}
