/*
 * Holds the suspended state of verifyAuthorizationWithRetry: two saved values, the last resume
 * result and the state label. Resuming stores the incoming result, sets the label's sign bit and
 * calls the function again with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import com.obtatro.app.ui.auth.AuthViewModel

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

class AuthVerificationContinuation(
    val viewModel: AuthViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // Re-enters the suspending call with this continuation so it resumes from the saved label
        return viewModel::verifyAuthorizationWithRetry.startCoroutineUninterceptedOrReturn(this)
    }
}
