package unnamed

import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList

import androidx.fragment.app.FragmentManager

class DeferredFragmentTask(var immediate: Boolean) {
    var callback: (() -> Unit)? = null
    var kind: Int = 0
    var target: Any? = null
    val listeners: CopyOnWriteArrayList<Any?> = CopyOnWriteArrayList<Any?>()

    /**
     * Host-based tasks are immediate; manager-based tasks are not.
     */
    constructor(host: Any, kind: Int) : this(true) {
        this.kind = kind
        this.target = host
    }

    constructor(manager: FragmentManagerCore) : this(false) {
        kind = 0
        this.target = manager
    }

    /**
     * Only kind 0 does any work; every other kind returns without effect.
     */
    fun run() {
        when (kind) {
            0 -> {
                val ee: FragmentManagerCore = target as FragmentManagerCore
                if (FragmentManager.isLoggingEnabled(3)) {
                    Objects.toString(ee)
                }
                if (FragmentManager.isLoggingEnabled(3)) {
                    Objects.toString(ee.h)
                }
                val oh: BackTransition? = ee.h
                // Nothing happens unless a transition is pending in h.
                if (oh != null) {
                    oh.running = false
                    oh.cancel()
                    ee.h.addEndAction(PendingAction(7, ee), true)
                    ee.h.finish(false, true)
                    // While z(true) and E() run, i is true and h still holds the cancelled
                    // transition; both are reset afterwards.
                    ee.i = true
                    ee.z(true)
                    ee.E()
                    ee.i = false
                    ee.h = null
                }
            }
            else -> {}
        }
    }

    fun cancel() {}

}
