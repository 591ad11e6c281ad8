package unnamed

object UIntSerializer : KSerializer<UnsignedInt> {
    @JvmField
    val uintDescriptor: PrimitiveTypeDescriptor = RuntimeHelpers.primitiveDescriptor("kotlin.UInt", IntKind.INSTANCE)

    /**
     * Values travel as plain Int bits in both directions, with no range check.
     */
    override fun deserialize(decoder: ValueDecoder): UnsignedInt {
        return UnsignedInt(decoder.decodeInt())
    }

    override fun serialize(encoder: ValueEncoder, value: UnsignedInt) {
        encoder.encodeInt(value.value)
    }

    override fun getDescriptor(): TypeDescriptor {
        return uintDescriptor
    }
}
