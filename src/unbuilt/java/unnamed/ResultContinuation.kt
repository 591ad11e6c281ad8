/*
 * Holds the suspension state for RequestFactory.process. It keeps the label and the saved values
 * across a suspension. On resume it stores the result and calls process again with itself.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResultContinuation(
    val outer: RequestFactory,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var label: Int = 0
    var lastValue: Any? = null
    var current: NetworkResponse? = null
    var snapshot: DelegatingHelper? = null

    var result: Any? = null

    override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        // Marks the continuation as resumed.
        this.label = this.label or Int.MIN_VALUE
        return this.outer.process(null, null, null, this)
    }
}
