package unnamed

/**
 * Adds null support to inner. Null is written as an explicit null mark, and every other value is
 * delegated to inner.
 */
class NullableSerializer(@JvmField val inner: KSerializer) : KSerializer {
    override val descriptor: SerialDescriptorWrapper = SerialDescriptorWrapper(inner.descriptor)

    override fun deserialize(decoder: Reader): Any? {
        return if (decoder.decodeNotNullMark()) decoder.decodeSerializableValue(inner) else null
    }

    override fun serialize(encoder: Writer, value: Any?) {
        if (value != null) {
            encoder.encodeSerializableValue(inner, value)
        } else {
            encoder.encodeNull()
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode depend only on inner, so wrappers around equal serializers are
        // interchangeable.
        return this === other || (this.javaClass == other?.javaClass && this.inner == (other as NullableSerializer).inner)
    }

    override fun hashCode(): Int {
        return inner.hashCode()
    }
}
