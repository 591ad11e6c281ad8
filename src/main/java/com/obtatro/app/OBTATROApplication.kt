package com.obtatro.app

import android.app.Application
import com.obtatro.app.data.repository.DriveReportRepository
import com.obtatro.app.data.repository.EpgRepository
import com.obtatro.app.data.repository.LiveRepository
import com.obtatro.app.data.repository.VodRepository
import com.obtatro.app.util.FileLogUtil
import dagger.hilt.android.HiltAndroidApp
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import unnamed.StartupJob
import unnamed.TaggedDelegate
import unnamed.isCategoryLoaded
import unnamed.securityCheckLambda

/** Progress of [OBTATROApplication.downloadLiveData]: 0-100 and a line for the screen. */
data class DownloadProgress(val percent: Int, val statusText: String)

/**
 * The application, in the role of Hilt's generated base: it builds the singleton component
 * (SingletonComponentImpl with ApplicationContextModule(this)), is injected by it, and starts the
 * start-up tasks.
 */
@HiltAndroidApp
class OBTATROApplication : Application(), GeneratedComponentManagerHolder {

    private val componentManager = ApplicationComponentManager(TaggedDelegate(kind = 1, target = this))

    @Inject
    lateinit var driveReportRepository: DriveReportRepository

    @Inject
    lateinit var liveRepository: LiveRepository

    @Inject
    lateinit var epgRepository: EpgRepository

    @Inject
    lateinit var vodRepository: VodRepository

    /** Lives as long as the process; work launched here outlives any screen. */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        (generatedComponent() as OBTATROApplication_GeneratedInjector).injectOBTATROApplication(this)
        super.onCreate()
        FileLogUtil.init(this)
        applicationScope.launch { securityCheckLambda(this@OBTATROApplication) }
        // The caches are cleared before the live categories are fetched again.
        applicationScope.launch {
            StartupJob(0, this@OBTATROApplication).run()
            StartupJob(3, this@OBTATROApplication).run()
        }
        applicationScope.launch { StartupJob(1, this@OBTATROApplication).run() }
    }

    /**
     * Loads the live categories, then every category's channels (four at a time), reporting the
     * progress. Fails only when the categories can't be had; a category whose channels fail to load
     * is skipped.
     */
    suspend fun downloadLiveData(onProgress: (DownloadProgress) -> Unit): Result<Unit> {
        onProgress(DownloadProgress(0, "正在加载直播分类..."))
        val categories = liveRepository.getLiveCategories().getOrElse { return Result.failure(it) }
        val done = AtomicInteger()
        val semaphore = Semaphore(4)
        coroutineScope {
            categories.map { category ->
                async {
                    isCategoryLoaded(semaphore, this@OBTATROApplication, category)
                    val count = done.incrementAndGet()
                    onProgress(DownloadProgress(10 + count * 90 / categories.size, "正在加载频道 $count/${categories.size}"))
                }
            }.awaitAll()
        }
        onProgress(DownloadProgress(100, "加载完成"))
        return Result.success(Unit)
    }
}
