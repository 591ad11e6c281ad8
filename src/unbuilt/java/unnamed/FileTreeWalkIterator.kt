/*
 * Walks a file tree lazily with an explicit stack of per-directory states. Each step asks the top
 * state for its next file, pops any state that is exhausted, and pushes a new state for each
 * subdirectory it meets. The walk's direction decides which directory-state class directoryState
 * creates.
 */
package unnamed

import java.io.File
import java.util.ArrayDeque

internal class FileTreeWalkIterator(private val start: FileTreeWalk) : AbstractIterator<File>() {
    
    // Stack of walk states, beginning with the start file or directory
    private val stack = ArrayDeque<WalkState>().apply {
        
        val rootFile = start.start
        // A root that is neither a directory nor a file (e.g. it does not exist) yields an empty
        // iteration.
        when {
            rootFile.isDirectory -> push(directoryState(rootFile))
            rootFile.isFile -> push(SingleFileState(rootFile))
            else -> done()
        }
    }

    override fun computeNext() {
        val state = nextState()
        if (state != null) {
            setNext(state)
        } else {
            done()
        }
    }

    private tailrec fun nextState(): File? {
        // An empty stack ends the walk. Exhausted states are popped and the walk retries
        // tail-recursively.
        val topState = stack.peek() ?: return null

        val file = topState.step()

        return if (file == null) {
            stack.pop()
            nextState()
        } else if (file == topState.root || !file.isDirectory || stack.size >= Int.MAX_VALUE) {
            file
        } else {
            stack.push(directoryState(file))
            nextState()
        }
    }

    fun directoryState(rootDir: File): DirectoryState {
        return when (start.direction) {
            FileWalkDirection.TOP_DOWN -> TopDownDirectoryState(rootDir)
            FileWalkDirection.BOTTOM_UP -> BottomUpDirectoryState(rootDir)
        }
    }
}
