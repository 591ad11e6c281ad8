/*
 * Stores the resume value and state label for a suspended execute call. On resume it marks the
 * label and calls execute again with itself, so execute can continue where it stopped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ExecuteContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
   @JvmField
   var result: Any? = null

   @JvmField
   var label: Int = 0

   public override fun invokeSuspend(result: Result<Any?>): Any? {
      this.result = result.value
      // Setting the sign bit tells execute that this call is a resume rather than a first call.
      this.label = this.label or Integer.MIN_VALUE
      return CoroutineExceptions.execute(null, this)
   }
}
