package unnamed

import android.content.Context

internal object ContextMapper : OnCloseAction {
    override fun invoke(p1: Any?): List<Any> {
        // Throws ClassCastException for anything but a Context; the result is always empty.
        p1 as Context
        return emptyList()
    }
}
