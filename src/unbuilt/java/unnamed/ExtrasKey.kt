package unnamed

class ExtrasKey(
    val key: String,
    extras: Map<String, String>
) {
    // Keeps its own copy so later changes to the caller's map do not affect this key.
    val extras: Map<String, String> = MapUtils.copyOf(extras)

    override fun equals(other: Any?): Boolean =
        this === other || (other is ExtrasKey && key == other.key && extras == other.extras)

    /**
     * Uses the same fields as equals, so equal keys always hash equally.
     */
    override fun hashCode(): Int = key.hashCode() * 31 + extras.hashCode()

    override fun toString(): String = "Key(key=$key, extras=$extras)"
}
