@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.probeCoroutineSuspended

import kotlinx.coroutines.CancellableContinuationImpl

class SuspendCallAdapter(
    context: RequestContext,
    method: MethodDescriptor,
    factory: SocketAdapterFactory,
    @JvmField val source: CallAdapter,
    @JvmField val mode: Int,
) : BaseCallAdapter(context, method, factory) {

    // Mode 0 hands back the call itself; any other mode suspends the caller until the call completes.
    override fun adapt(context: AdapterContext, args: Array<Any?>): Any? =
        when (mode) {
            0 -> source.createCall(context)
            else -> {
                val handle = source.createCall(context) as CancellableHandle
                // By the suspend calling convention, the caller's continuation is always the last
                // argument.
                val continuation = args[args.size - 1] as Continuation<Any?>
                try {
                    // Intercepting first makes the resume go through the caller's dispatcher; it
                    // also lets getResult return COROUTINE_SUSPENDED while the call is pending.
                    CancellableContinuationImpl<Any?>(continuation.intercepted(), 1).apply {
                        initCancellability()
                        // Cancelling the coroutine cancels the underlying call handle too.
                        invokeOnCancellation(CancelJobHandler(handle, 2))
                        handle.addResumeCallback(ResumeCallback(this, 3))
                    }.getResult().apply {
                        if (this === COROUTINE_SUSPENDED) {
                            // Reports the suspension to the coroutine debug probes.
                            probeCoroutineSuspended(continuation)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while setting up are handed over together with the
                    // continuation.
                    CoroutineExceptions.wrapException(e, continuation)
                }
            }
        }
}
