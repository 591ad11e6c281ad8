package unnamed

object FloatArraySerializer : PrimitiveArraySerializer(FloatSerializer) {
    override fun size(collection: Any?): Int = (collection as FloatArray).size

    override fun toBuilder(element: Any?): Any? {
        val floatArray: FloatArray = (element as FloatArray)
        // The builder takes over the given array with position at its end, so decoded elements are
        // appended after the existing ones.
        return FloatArrayBuilder().apply {
            buffer = floatArray
            position = floatArray.size
            ensureCapacity(10)
        }
    }

    override fun append(builder: Reader, index: Int, decodeElement: Any?) {
        val floatBuilder = decodeElement as FloatArrayBuilder
        val element = builder.decodeFloat()
        // The buffer has to have room before the write at position, which then advances by one.
        PrimitiveArrayBuilder.ensureDefaultCapacity(floatBuilder)
        floatBuilder.buffer[floatBuilder.position++] = element
    }

    override fun empty(): Any = FloatArray(0)

    override fun writeContent(encoder: Writer, content: Any?, size: Int) {
        val content: FloatArray = (content as FloatArray)
        // Only the first size elements are written, each tagged with its index in the descriptor.
        repeat(times = size) { index ->
            val element = content[index]
            encoder.encodeElement(descriptor, index)
            encoder.encodeFloat(element)
        }
    }
}
