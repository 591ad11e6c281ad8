/*
 * Keeps tasks in a 1-based array where no parent's deadline is later than its children's, and each
 * task records its slot in heapIndex, with -1 once it is removed. remove fills the freed slot with
 * the last task and sifts it down or up. Comparing by subtraction keeps the order correct across
 * Long overflow while deadlines stay within half the Long range of each other.
 */
package unnamed

/**
 * Tiny binary min-heap for scheduled tasks, keyed by [ScheduledTask.deadline].
 */
class TimerHeap {
    var size = 0

    // 1-based: slot 0 stays empty
    var heap = arrayOfNulls<ScheduledTask>(8)

    fun siftUp(index: Int, inserted: ScheduledTask) {
        var i = index
        while (i > 1) {
            val parentIndex = i shr 1
            val parent = heap[parentIndex]!!
            if (inserted.deadline - parent.deadline >= 0) break
            heap[i] = parent
            parent.heapIndex = i
            i = parentIndex
        }
        heap[i] = inserted
        inserted.heapIndex = i
    }

    fun remove(task: ScheduledTask) {
        var i = task.heapIndex
        require(i != -1)
        // size drops first, so heap[size + 1] below clears the old last slot.
        val moved = heap[size--]!!
        task.heapIndex = -1
        heap[size + 1] = null
        if (task === moved) return

        // Example: with deadlines 1, 5, 3, 7 in slots 1 to 4, removing 1 moves 7 in with delta 6,
        // so 7 sifts down. 3 beats 5 and takes slot 1, and 7 settles in slot 3.
        val delta = moved.deadline - task.deadline
        if (delta == 0L) {
            heap[i] = moved
            moved.heapIndex = i
            return
        }
        if (delta > 0L) {
            while (true) {
                val leftIndex = i shl 1
                if (leftIndex + 1 <= size) {
                    val left = heap[leftIndex]!!
                    val right = heap[leftIndex + 1]!!
                    val child = if (right.deadline - left.deadline <= 0L) right else left
                    if (child.deadline - moved.deadline >= 0) break
                    val childIndex = child.heapIndex
                    heap[i] = child
                    child.heapIndex = i
                    i = childIndex
                } else if (leftIndex <= size) {
                    val child = heap[leftIndex]!!
                    if (child.deadline - moved.deadline >= 0) break
                    val childIndex = child.heapIndex
                    heap[i] = child
                    child.heapIndex = i
                    i = childIndex
                } else break
            }
            heap[i] = moved
            moved.heapIndex = i
        } else {
            siftUp(i, moved)
        }
    }
}
