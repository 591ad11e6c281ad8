/*
 * Formats one map entry as an indented "key = value" line, printing byte arrays as comma-separated
 * numbers instead of the array's default string.
 */
package unnamed

import kotlin.jvm.internal.Lambda

object EntryFormatter : Lambda<String>(1), (Map.Entry<StringValue, Any?>) -> String {

    override fun invoke(entry: Map.Entry<StringValue, Any?>): String {
        val value = entry.value
        val text = when (value) {
            is ByteArray -> value.joinToString(separator = ", ")
            else -> entry.value.toString()
        }
        return "  " + entry.key.value + " = " + text
    }
}
