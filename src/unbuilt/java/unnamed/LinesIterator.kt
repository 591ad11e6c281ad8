/*
 * Splits text into lines lazily. hasNext scans forward from position to the next terminator and
 * caches where the line ends and how long its terminator is. next returns that line and moves
 * position past the terminator. state makes repeated hasNext calls cost nothing until next
 * consumes the line.
 */
package unnamed

/**
 * 按 \r\n、\n 或 \r 将字符串拆分为行的迭代器
 */
class LinesIterator(val text: String) : Iterator<String> {
    var state = 0  // 0=未准备，1=就绪，2=结束
    var position = 0
    var lineEnd = 0
    // 当前行结束符的长度，-1 表示已到末尾
    var terminatorLength = 0

    override fun hasNext(): Boolean {
        if (state != 0) return state == 1
        // The previous line ended at the end of the text with no terminator, which left -1 here,
        // so iteration stops. Text that ends in a newline still yields one empty last line.
        if (terminatorLength < 0) {
            state = 2
            return false
        }

        // Empty text still yields one empty line, since the loop finds no terminator and -1 marks
        // the end.
        val length = text.length
        var terminatorIdx = length
        var terminatorLen = -1
        var i = position

        while (i < length) {
            val c = text[i]
            if (c == '\n' || c == '\r') {
                terminatorIdx = i
                // A lone \r counts as a terminator, and \r\n counts as one terminator of length 2
                // rather than two line breaks.
                terminatorLen = if (c == '\r' && i + 1 < length && text[i + 1] == '\n') 2 else 1
                break
            }
            i++
        }

        state = 1
        terminatorLength = terminatorLen
        lineEnd = terminatorIdx
        return true
    }

    override fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        state = 0
        val start = position
        val end = lineEnd
        val skip = terminatorLength
        // Skip past the terminator. For example, in "a\r\nb" the first line ends at 1 with a
        // length of 2, so the next line starts at 3.
        position = skip + end
        return text.substring(start, end)
    }
}
