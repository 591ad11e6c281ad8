package unnamed

import java.util.LinkedHashMap

class SuspendTransform(
    private val kind: Int,
    private val block: suspend (Any) -> Any?
) : suspend (Preferences) -> Preferences {
    override suspend fun invoke(value: Preferences): Preferences = when (kind) {
        // Transforms the preferences and locks the result against further edits.
        0 -> {
            // Throws ClassCastException unless block returns a MutablePreferences.
            val prefs = block(value) as Preferences
            (prefs as MutablePreferences).mutationGuard.locked.set(true)
            prefs
        }
        // Runs the block on an editable copy and returns that copy.
        else -> {
            // A fresh insertion-ordered copy, so value is never edited; block's return is ignored.
            val mutableResult: Preferences = MutablePreferences(LinkedHashMap(value.asMap()), false)
            block(mutableResult)
            mutableResult
        }
    }
}
