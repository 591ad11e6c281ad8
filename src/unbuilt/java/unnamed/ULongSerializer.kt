/*
 * Writes an unsigned 64-bit value as a signed long and reads it back bit for bit.
 */
package unnamed

internal object ULongSerializer : KSerializer<ULong> {
    override val descriptor: SerialDescriptor = ResultUtils.primitiveDescriptor("kotlin.ULong", ULongDescriptorKind)

    /**
     * Bits are kept, so a decoded long of -1 becomes ULong.MAX_VALUE.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override fun deserialize(decoder: Decoder): ULong = decoder.decodeLong().toULong()

    /**
     * Values above Long.MAX_VALUE are written as negative longs.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    override fun serialize(encoder: Encoder, value: ULong) = encoder.encodeLong(value.toLong())
}
