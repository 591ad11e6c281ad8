/*
 * Serializes an unsigned byte as an inline signed byte value and converts it back when reading.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object UByteSerializer : KSerializer<UByte> {

    /**
     * The descriptor is named kotlin.UByte but is built over the Byte serializer, so formats see a
     * plain byte.
     */
    override val descriptor: SerialDescriptor = inlinePrimitiveDescriptor("kotlin.UByte", Byte.serializer())

    override fun deserialize(decoder: Decoder): UByte {
        // The conversion keeps the same eight bits, so a stored -56 is read back as 200.
        return decoder.decodeByte().toUByte()
    }

    override fun serialize(encoder: Encoder, value: UByte) {
        // For example, 200 is written as -56.
        encoder.encodeByte(value.toByte())
    }
}
