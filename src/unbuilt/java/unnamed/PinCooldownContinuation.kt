/*
 * A coroutine frame for getPinCooldownUntil. On resume it stores the result, sets label's sign
 * bit, and calls the same method again on the retained preferences with itself.
 */
package unnamed

import com.obtatro.app.data.local.PreferencesManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class PinCooldownContinuation(val preferences: PreferencesManager, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return preferences.getPinCooldownUntil(this)
    }
}
