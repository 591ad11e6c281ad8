/*
 * Bundles several suspend bodies in one class. The constructors fill target, kind, extra and
 * category, and invoke dispatches on kind to a private method that casts those fields back to the
 * types it needs. The store paths either read a start state on the store's scope and then follow
 * its state cache, or queue a transform message for the write actor and await its acknowledgement.
 * The other paths try a list of URLs with an HTTP client, sync table triggers from observer
 * counts, or update view-model state for a favourite or a locked category. Each instance must be
 * invoked with the receiver type its kind expects, or the casts fail.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodCategory
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailViewModel
import com.obtatro.app.ui.vod.VodViewModel
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Several suspend blocks sharing one class; [kind] selects the block that [invoke] runs.
 */
@Suppress("UNCHECKED_CAST")
class CombinedSuspendLambda(
    private val target: Any?,
    private val kind: Int,
) {
    /**
     * Holds a kind-specific value: the transform for kind 1, the content for kind 4 and the view
     * model for kind 5. The primary constructor leaves it null.
     */
    private var extra: Any? = null
    /**
     * Set only by the kind 5 constructor and read only by unlockCategory.
     */
    private var category: VodCategory? = null

    /**
     * Kind 1: target is the store, and extra is the transform that updateData sends to the write
     * actor.
     */
    constructor(store: DataStoreImpl, transform: suspend (Any?) -> Any?) : this(store, 1) {
        extra = transform
    }

    /**
     * Kind 4: the view model becomes target and the content goes to extra, the reverse of the
     * argument order.
     */
    constructor(content: VodContent, viewModel: VodDetailViewModel) : this(viewModel, 4) {
        extra = content
    }

    /**
     * Kind 5: target holds the password string rather than an object, and the view model moves to
     * extra.
     */
    constructor(viewModel: VodViewModel, category: VodCategory, password: String) : this(password, 5) {
        extra = viewModel
        this.category = category
    }

    /**
     * Kinds 0, 2 and 3 come only through the primary constructor. Any kind other than 0 to 4 runs
     * unlockCategory.
     */
    suspend fun invoke(receiver: Any?): Any? = when (kind) {
        // Kinds 2 and 4 and the default branch ignore the receiver. The others cast it to the type
        // their method needs, so a receiver of the wrong type fails here.
        0 -> readData(receiver as FlowCollector<Any?>)
        1 -> updateData(receiver as CoroutineScope)
        2 -> fetchFirstAvailable()
        3 -> syncTriggers(receiver as Transactor)
        4 -> loadFavoriteState()
        else -> unlockCategory()
    }

    // Emits the current stored value, then every later value of the cache.
    private suspend fun readData(collector: FlowCollector<Any?>) {
        val store = target as DataStoreImpl
        // withContext runs the read on the store scope's context and hands its result back to this
        // coroutine before anything is emitted.
        val startState = withContext(
            store.scope.coroutineContext,
            ReadStateLambda(store, null, 1) as suspend CoroutineScope.() -> StoreState,
        )
        // A Final ends the flow without emitting anything.
        when (startState) {
            is Data -> collector.emit(startState.value)
            is UnInitialized -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is ReadException -> throw startState.readException
            is Final -> return
        }
        // The cache's update flow is cut off by the takeWhile predicate, and its leading states
        // are skipped while the filter built from startState returns true.
        val updates = store.stateCache.updates
            .takeWhile(TakeWhilePredicate(2, null, 3) as suspend (StoreState) -> Boolean)
            .dropWhile(StartStateFilter(startState, null) as suspend (StoreState) -> Boolean)
        // emitAll forwards everything from StateValueFlow to the collector and returns only when
        // that flow completes.
        collector.emitAll(StateValueFlow(updates, 0))
    }

    // Queues the transform on the write actor and waits for its result.
    private suspend fun updateData(scope: CoroutineScope): Any? {
        val store = target as DataStoreImpl
        // ack is the one-shot reply path: the message carries it, so the actor can complete it
        // with the result.
        val ack = CompletableDeferred<Any?>()
        // The current cached state and the caller's coroutine context are captured at send time
        // and travel with the transform.
        val update = UpdateMessage(
            extra as suspend (Any?) -> Any?,
            ack,
            store.stateCache.currentState(),
            scope.coroutineContext,
        )
        val actor = store.writeActor
        // trySend never suspends. A closed queue rethrows its close cause, or a
        // ClosedSendChannelException if it was closed normally.
        val sendResult = actor.messageQueue.trySend(update)
        if (sendResult.isClosed) {
            throw sendResult.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        // After the closed case, any other failed send is treated as a broken invariant and throws
        // IllegalStateException.
        check(sendResult.isSuccess)
        // Only the sender that moves the count up from 0 launches the consumer. Later senders rely
        // on that running consumer to drain the queue.
        if ((actor.remainingMessages.count as AtomicInteger).getAndIncrement() == 0) {
            // The consumer runs in the actor's own scope, not the caller's.
            actor.scope.launch(block = ActorLaunchLambda(actor, null, 10) as suspend CoroutineScope.() -> Unit)
        }
        // Suspends until the actor completes ack with the transformed value or an exception.
        return ack.await()
    }

    // Requests each URL in turn and returns the first non-null response.
    private suspend fun fetchFirstAvailable(): String? {
        val client = target as OkHttpClient
        // URLs are tried in list order, one request at a time, and each request suspends until its
        // callback resumes the continuation.
        for (url in CandidateUrls.list) {
            val body = suspendCancellableCoroutine<String?> { continuation ->
                val builder = RequestBuilder()
                builder.url(url)
                // Every request sends the same fixed User-Agent header.
                builder.headers.add("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36")
                val call = RealCall(client, Request(builder))
                // The callback that wraps the continuation is what resumes this suspension with
                // the body.
                call.enqueue(ContinuationCallback(continuation, 4))
                // Cancelling the waiting coroutine also cancels the in-flight call.
                continuation.invokeOnCancellation(CallCancelHandler(call, 1) as (Throwable?) -> Unit)
            }
            // A null body moves on to the next URL. If every URL gives null, the result is null.
            if (body != null) return body
        }
        // An empty URL list also ends here, with null.
        return null
    }

    // Adds or removes table triggers whose observed state changed since the last sync.
    private suspend fun syncTriggers(connection: Transactor) {
        // Triggers are changed in their own IMMEDIATE transaction below, so nothing is done while
        // a transaction is already open.
        if (connection.inTransaction()) return
        val tracker = target as TriggerBasedInvalidationTracker
        val states = tracker.observedTableStates
        val syncLock = states.syncLock
        // syncLock serialises whole syncs. The inner lock only guards computing the operations and
        // is released before the transaction starts.
        syncLock.lock()
        try {
            val lock = states.lock
            lock.lock()
            val operations = try {
                if (states.needsSync) {
                    // This is cleared before the states are read, so a change arriving afterwards
                    // sets it again and leads to another sync.
                    states.needsSync = false
                    // tableTrackingStates is indexed with the same positions, so it must be at
                    // least as long as the observer counts.
                    val count = states.tableObserversCount.size
                    var changed = false
                    // For example, counts [2, 0] with tracking [false, true] give [ADD, REMOVE]
                    // and set tracking to [true, false].
                    val result = Array(count) { index ->
                        val observed = states.tableObserversCount[index] > 0L
                        if (observed != states.tableTrackingStates[index]) {
                            // The tracking flag is updated inside the lock, so it already shows
                            // the pending ADD or REMOVE before the triggers are changed.
                            states.tableTrackingStates[index] = observed
                            changed = true
                            if (observed) ObserveOp.ADD else ObserveOp.REMOVE
                        } else {
                            ObserveOp.NO_OP
                        }
                    }
                    // Null when nothing changed, so no transaction is opened.
                    if (changed) result else null
                } else {
                    null
                }
            } finally {
                lock.unlock()
            }
            if (operations != null && operations.isNotEmpty()) {
                // The trigger changes run in one IMMEDIATE transaction while syncLock is still
                // held, so a concurrent sync waits until they finish.
                connection.withTransaction(
                    SQLiteTransactionType.IMMEDIATE,
                    SyncTriggersLambda(operations, tracker, connection, null),
                )
            }
        } finally {
            syncLock.unlock()
        }
    }

    /**
     * Reads the favourites for the content's type and publishes whether this content's id is among
     * them.
     */
    private suspend fun loadFavoriteState() {
        val viewModel = target as VodDetailViewModel
        val content = extra as VodContent
        // ContentTypeMapper turns the raw type into the argument that getFavorites takes.
        val contentType = ContentTypeMapper.fromType(content.type)
        val favorites = viewModel.preferencesManager.getFavorites(contentType)
        // Favourites are kept as strings, so the numeric id is compared in its string form.
        viewModel._isFavorite.value = favorites.contains(content.id.toString())
    }

    // Stores the category password, then reloads the category's contents.
    private suspend fun unlockCategory() {
        val viewModel = extra as VodViewModel
        // Only the three-argument constructor sets category, so reaching here through the primary
        // constructor throws.
        val selectedCategory = category!!
        // The password is cached before the contents are reloaded.
        viewModel.vodRepository.cachePassword(selectedCategory.id, target as String)
        viewModel.loadContentsInternal(selectedCategory.id, 0)
    }
}
