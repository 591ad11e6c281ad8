/*
 * Function reference whose invoke picks its behaviour by mode. Mode 0 treats the receiver as an
 * InternalTracker, copies its item values to a list under the tracker's lock, and returns
 * UnitResult. Any other mode hands the receiver and the argument, cast to a Continuation, to
 * RequestFactory.execute.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl

public class CacheTrimFunction(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, @JvmField val mode: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), OnCloseAction, SuspendFunction {
   override fun `invoke`(argument: Any?): Any? {
      when (this.mode) {
         0 -> {
            // In mode 0 the argument must be a Set, or this cast throws ClassCastException.
            argument as Set<*>
            val tracker = this.receiver as InternalTracker
            val lock: ReentrantLock = tracker.lock
            lock.lock()

            // Snapshot the tracked values while holding the lock
            val snapshot: Iterable<*>
            try {
               snapshot = ListUtils.toList(tracker.items.values)
            } finally {
               // Unlocking in finally releases the lock even if copying throws, so other users of
               // tracker.lock are not left blocked.
               lock.unlock()
            }

            val iterator = snapshot.iterator()
            if (iterator.hasNext()) {
               iterator.next() as LastIndexOf
               throw NullPointerException()
            }

            return UnitResult
         }
         else -> {
            return RequestFactory.execute(this.receiver as RequestFactory, argument as Continuation<*>)
         }
      }
   }
}
