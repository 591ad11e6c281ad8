/*
 * Keeps a deque of DeferredFragmentTask callbacks and sends each Back press to the newest one
 * whose immediate flag is set, or to fallbackAction when none is. On API 33 and later, init builds
 * one platform OnBackInvokedCallback. updateEnabledCallbacks registers that callback with
 * dispatcher only while at least one entry is enabled. addCallback ties a callback to a lifecycle
 * and installs updateEnabledCallbacks as the callback's hook, so later changes to its flag re-run
 * that check. invokeCallback branches on the callback's kind: 0 drives a FragmentManagerCore and 1
 * calls MainActivity's handleBackPressed.
 */
package unnamed

import android.os.Build
import android.util.Log
import android.widget.Toast
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.obtatro.app.R
import com.obtatro.app.ui.main.MainActivity
import java.util.Collections
import java.util.Objects

/**
 * fallbackAction is run only by invokeCallback when nothing is enabled; onBackPressed never uses
 * it.
 */
class BackPressedDispatcher @JvmOverloads constructor(
    private val fallbackAction: Runnable? = null
) {

    /**
     * Both lookups search this deque from the end, so among enabled entries the last one in order
     * is chosen.
     */
    val callbacks = ArrayDeque<DeferredFragmentTask>()
    /**
     * When set, this takes priority over the deque search, and both dispatch methods clear it, so
     * it applies to a single press.
     */
    var activeCallback: DeferredFragmentTask? = null

    var dispatcher: OnBackInvokedDispatcher? = null
    private var platformCallback: OnBackInvokedCallback? = null
    /**
     * registered records whether platformCallback is currently with the dispatcher, so register
     * and unregister each happen once per transition. enabled caches the last "any immediate"
     * result.
     */
    private var registered = false
    private var enabled = false

    init {
        // Below API 33, platformCallback stays null and updateCallbackRegistration returns early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            platformCallback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Api34Dispatcher.createCallback(
                    BackCallbackFactory2(0, this),
                    BackCallbackFactory2(1, this),
                    ActionRunner(this, 0),
                    ActionRunner(this, 1)
                )
            } else {
                Api33Dispatcher.createCallback(ActionRunner(this, 2))
            }
        }
    }

    fun addCallback(owner: LifecycleOwner, callback: DeferredFragmentTask) {
        val lifecycle = owner.lifecycle
        // A destroyed owner gets no registration, and the callback's hook is left unchanged.
        if (lifecycle.currentState === Lifecycle.State.DESTROYED) return

        val registration = LifecycleCallbackRegistration(this, lifecycle, callback)
        callback.listeners.add(registration)
        updateEnabledCallbacks()

        // The hook is set after the first recompute and is bound to this instance.
        callback.callback = ::updateEnabledCallbacks
    }

    /**
     * If nothing is found, this does nothing, unlike invokeCallback.
     */
    fun onBackPressed() {
        val callback = activeCallback ?: callbacks.lastOrNull { it.immediate }   // newest enabled callback wins
        activeCallback = null
        callback?.run()
    }

    fun invokeCallback() {
        val callback = activeCallback ?: callbacks.lastOrNull { it.immediate }
        activeCallback = null
        // fallbackAction may itself be null, in which case the press is consumed silently.
        if (callback == null) {
            fallbackAction?.run()
            return
        }
        when (callback.kind) {
            0 -> {
                // If the target is not a FragmentManagerCore, the cast throws ClassCastException.
                val fragmentManager = callback.target as FragmentManagerCore
                if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                    Objects.toString(fragmentManager)
                }
                val backCallback = fragmentManager.j
                val listeners = fragmentManager.n
                // i is raised only for the duration of execPendingActions and lowered again before
                // h is examined.
                fragmentManager.i = true
                fragmentManager.execPendingActions(true)
                fragmentManager.i = false
                // There are three outcomes: with h set, that record is settled here; otherwise, if
                // j is immediate, the back stack is popped; otherwise the press goes to
                // g.invokeCallback.
                if (fragmentManager.h != null) {
                    if (listeners.isNotEmpty()) {
                        // The fragments are gathered once for all listeners, and LinkedHashSet
                        // drops duplicates while keeping their order.
                        val fragments = LinkedHashSet(FragmentManagerCore.fragmentsFromRecord(fragmentManager.h))
                        for (listener in listeners) {
                            if (listener == null) {
                                // A null listener fails as soon as there is a fragment to report.
                                val iterator = fragments.iterator()
                                if (iterator.hasNext()) {
                                    iterator.next()
                                    throw NullPointerException()
                                }
                                continue
                            }
                            // Each non-null listener is notified; the record is then settled
                            // below.
                            BackStackListeners.notifyCommitted()
                        }
                    }
                    // m is cleared on every op's fragment before any controller runs.
                    for (op in fragmentManager.h.ops) {
                        val fragment = op.fragment
                        if (fragment != null) {
                            fragment.m = false
                        }
                    }
                    // A one-element list with the range 0 to 1 covers just this record. Each
                    // controller starts its pending operations and then completes them.
                    for (controller in fragmentManager.collectChangedControllers(
                        ArrayList(Collections.singletonList(fragmentManager.h)), 0, 1
                    )) {
                        FragmentManager.isLoggingEnabled(Log.DEBUG)
                        val operations = controller.pendingOperations
                        controller.startOperations(operations)
                        controller.completeOperations(operations)
                    }
                    // This runs after the controllers have finished.
                    for (op in fragmentManager.h.ops) {
                        val fragment = op.fragment
                        if (fragment != null && fragment.F == null) {
                            fragmentManager.createOrGetFragmentStateManager(fragment).moveToExpectedState()
                        }
                    }
                    // h is cleared before updateOnBackPressedCallbackEnabled, so that recompute
                    // sees no pending record.
                    fragmentManager.h = null
                    fragmentManager.updateOnBackPressedCallbackEnabled()
                    if (FragmentManager.isLoggingEnabled(Log.DEBUG)) {
                        backCallback.immediate
                        fragmentManager.toString()
                    }
                } else if (backCallback.immediate) {
                    FragmentManager.isLoggingEnabled(Log.DEBUG)
                    fragmentManager.popBackStackImmediate()
                } else {
                    FragmentManager.isLoggingEnabled(Log.DEBUG)
                    fragmentManager.g.invokeCallback()
                }
            }

            1 -> {
                // The main screen's double-Back exit; its body is MainActivity's back callback.
                (callback.target as MainActivity).handleBackPressed()
            }

        }
    }

    /**
     * This call is idempotent, and Api33Dispatcher performs both registration and unregistration,
     * even on API 34.
     */
    fun updateCallbackRegistration(enable: Boolean) {
        val platformDispatcher = dispatcher ?: return
        val callback = platformCallback ?: return

        if (enable && !registered) {
            Api33Dispatcher.register(platformDispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback)
            registered = true
        } else if (!enable && registered) {
            Api33Dispatcher.unregister(platformDispatcher, callback)
            registered = false
        }
    }

    fun updateEnabledCallbacks() {
        val wasEnabled = enabled
        // For example, with [A(immediate=false), B(true)] the result is true. If B turns false and
        // its hook fires, the result becomes false and the platform callback is unregistered.
        enabled = callbacks.any { it.immediate }
        if (enabled != wasEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) updateCallbackRegistration(enabled)
    }
}
