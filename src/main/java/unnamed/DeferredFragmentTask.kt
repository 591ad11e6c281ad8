/*
 * Wraps deferred work chosen by kind, and only kind 0 does anything: it ends the back transition
 * held by a FragmentManagerCore. The manager constructor always picks kind 0 with immediate false.
 * The host constructor sets immediate true and takes its kind from the caller.
 */
package unnamed

import android.util.Log
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

import androidx.fragment.app.FragmentManager

class DeferredFragmentTask(var immediate: Boolean) {
    var callback: (() -> Unit)? = null
    var kind: Int = 0
    var target: Any? = null
    val listeners: CopyOnWriteArrayList<Any?> = CopyOnWriteArrayList<Any?>()

    /**
     * With kind 0 the host must be a FragmentManagerCore, or the cast in run throws
     * ClassCastException.
     */
    constructor(host: Any, kind: Int) : this(true) {
        this.kind = kind
        this.target = host
    }

    constructor(manager: FragmentManagerCore) : this(false) {
        kind = 0
        this.target = manager
    }

    fun run() {
        when (kind) {
            0 -> {
                val fragmentManager: FragmentManagerCore = target as FragmentManagerCore
                if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                    Objects.toString(fragmentManager)
                }
                if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                    Objects.toString(fragmentManager.h)
                }
                val transition: BackTransition? = fragmentManager.h
                // With no transition held, there is nothing to end.
                if (transition != null) {
                    transition.running = false
                    transition.cancel()
                    fragmentManager.h.addEndAction(PendingAction(7, fragmentManager), true)
                    fragmentManager.h.finish(false, true)
                    fragmentManager.i = true
                    fragmentManager.z(true)
                    fragmentManager.E()
                    fragmentManager.i = false
                    // Cleared last, because addEndAction and finish above still reach the
                    // transition through h.
                    fragmentManager.h = null
                }
            }
            else -> {}
        }
    }

    fun cancel() {}

}
