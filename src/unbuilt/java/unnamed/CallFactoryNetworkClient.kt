package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine

data class CallFactoryNetworkClient(val callFactory: OkHttpClient) {

    companion object {

        // Sends the request and hands the response to the action.
        suspend fun execute(
            client: OkHttpClient,
            request: NetworkRequest,
            action: suspend (NetworkResponse) -> Any?
        ): Any? {
            val httpRequest = CoroutineExceptions.toRequest(request)
            val call = RealCall(client, httpRequest)

            val okHttpResponse = suspendCancellableCoroutine<Response> { continuation ->
                continuation.invokeOnCancellation(CallCancellationHandler(call, 0))
                call.enqueue(ContinuationCallback(continuation, 0))
            }

            // Use the .use extension to ensure the response stream is always closed.
            return okHttpResponse.use {
                action(CoroutineExceptions.toNetworkResponse(it))
            }
        }
    }
}
