/*
 * A ListEvent carrying items to append.
 */
package unnamed

internal data class AppendItems(val items: List<Any?>) : ListEvent() {
    /**
     * Prints under the label Append, not the class name.
     */
    override fun toString(): String = "Append(items=$items)"
}
