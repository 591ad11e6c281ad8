/*
 * Extension helpers for arrays: searching with support for null, joining bytes with defaults
 * chosen by flags, inclusive slicing, converting to a list, filtering out nulls, and a lookup that
 * returns null when out of range, which Headers uses.
 */
package unnamed

fun <T> Array<out T>.contains(element: T): Boolean = indexOf(element) >= 0

fun <T> Array<out T>.indexOf(element: T): Int {
    // A null element matches only null entries. Otherwise equality decides, and the first match
    // wins, so [a, b, a] gives 0 for a.
    if (element == null) {
        for (index in indices) {
            if (this[index] == null) return index
        }
    } else {
        for (index in indices) {
            if (element == this[index]) return index
        }
    }
    return -1
}

// Bits of [defaults] select the default prefix (2), postfix (4) and transform (0x20).
fun ByteArray.joinToString(
    separator: String,
    transform: CallableSwitch?,
    defaults: Int,
): String {
    // With ", " as separator, flags 0 give "[1, 2]" and flags 6 give "1, 2".
    val prefix = if ((defaults and 2) != 0) "" else "["
    val postfix = if ((defaults and 4) != 0) "" else "]"
    val format = if ((defaults and 0x20) != 0) null else transform
    val buffer = StringBuilder().append(prefix)
    var count = 0
    for (element in this) {
        // The separator goes before every element except the first.
        if (++count > 1) buffer.append(separator)
        if (format != null) {
            // The transform's result must be a CharSequence.
            buffer.append(format.invoke(element) as CharSequence)
        } else {
            buffer.append(element.toString())
        }
    }
    buffer.append(postfix)
    return buffer.toString()
}

fun ByteArray.sliceArray(indices: IntRange): ByteArray {
    if (indices.isEmpty()) return ByteArray(0)
    // The range is inclusive while copyOfRange's end is exclusive, so 1..3 copies indices 1, 2 and
    // 3.
    return copyOfRange(indices.first, indices.last + 1)
}

fun <T> Array<out T>.asList(): List<T> {
    return when(size) {
        0 -> EmptyList
        1 -> CollectionsUtil.listOf(this[0])
        else -> ArrayList(ArrayAsCollection(this, false))
    }
}

fun <T> Array<T?>.filterNotNull(): ArrayList<T> {
    val destination = ArrayList<T>()
    // Null entries are skipped through continue.
    for (element in this) destination.add(element ?: continue)
    return destination
}

/**
 * A negative or past-the-end index yields null instead of throwing.
 */
fun <T> getOrNull(index: Int, array: Array<out T>): T? =
    if (index < 0 || index > array.lastIndex) null else array[index]
