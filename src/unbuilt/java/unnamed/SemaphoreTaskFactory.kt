package unnamed

import kotlinx.coroutines.sync.Semaphore

/**
 * Every task shares this one semaphore and its four permits.
 */
class SemaphoreTaskFactory(
    val semaphore: Semaphore = Semaphore(4 /* permits */),
    val dispatcher: TaskDispatcher = TaskDispatcher.DEFAULT
) : TaskFactory {

    override fun newTask(result: SourceFetchResult, options: Options): SuspendAction {
        return LimitedRunner(result.source, options, semaphore, dispatcher)
    }
}
