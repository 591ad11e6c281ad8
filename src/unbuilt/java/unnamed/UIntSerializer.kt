/*
 * Serializes UInt as a plain Int: encoding writes its value field, decoding wraps the Int that was
 * read, and the descriptor names kotlin.UInt with int kind.
 */
package unnamed

object UIntSerializer : KSerializer<UInt> {
    @JvmField
    val uintDescriptor: PrimitiveSerialDescriptor = RuntimeHelpers.primitiveDescriptor("kotlin.UInt", IntKind.INSTANCE)

    override fun deserialize(decoder: Decoder): UInt {
        return UInt(decoder.decodeInt())
    }

    override fun serialize(encoder: Encoder, value: UInt) {
        encoder.encodeInt(value.value)
    }

    override fun getDescriptor(): SerialDescriptor {
        return uintDescriptor
    }
}
