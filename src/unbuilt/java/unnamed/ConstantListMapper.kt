package unnamed

class ConstantListMapper(
    val result: KSerializer
) : PrimitiveFactory() {

    /**
     * The list is ignored; any input, empty included, yields the same result.
     */
    override fun resolve(list: List<*>): KSerializer {
        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is ConstantListMapper && other.result == result
    }

    override fun hashCode(): Int {
        return result.hashCode()
    }
}
