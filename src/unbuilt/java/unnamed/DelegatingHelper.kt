/*
 * Wraps one object, chosen by the constructor that is called, and implements several interfaces by
 * casting that delegate to the type each method needs and forwarding the call. A method works only
 * when the delegate has the matching type; otherwise the cast throws ClassCastException. A view
 * gets an insets helper picked by SDK level, a thread factory becomes a thread pool, and an open
 * helper or side-sheet behavior is stored as it is. attachView and onItemFocus do nothing, and
 * isEnabled is always true.
 */
package unnamed

import android.os.Build
import android.util.Log
import android.view.View
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.google.android.material.sidesheet.SideSheetBehavior
import kotlinx.coroutines.flow.Flow
import java.util.Optional
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation

/**
 * 通用委托类：不同构造方法包装不同对象，各接口调用转交给该对象
 */
class DelegatingHelper(val delegate: Any) :
    SocketAdapterFactory, FlowProvider, DiagnosticsCallback, SQLiteDriver, ItemClickListener, AvailabilityCheck {

    /**
     * On API level R and above this builds a WindowInsetsHelper and also sets its view; below that
     * level it builds a LegacyInsetsHelper.
     */
    constructor(view: View) : this(
        delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper(view).also { it.view = view }
        } else {
            LegacyInsetsHelper(view)
        }
    )

    constructor(provider: SupportSQLiteOpenHelper) : this(delegate = provider)
    
    /**
     * With a core size of 0 and a SynchronousQueue, each task goes to an idle thread or to a new
     * thread, with no cap on the thread count. Idle threads end after 60 seconds, so an unused
     * pool shrinks to zero threads.
     */
    constructor(listener: WorkerThreadFactory) : this(delegate = ThreadPoolExecutor(
        /*PoolSize = */
        0,
        /*maxPoolSize = */
        Integer.MAX_VALUE,
        /*maxThreadKeepAlive = */
        60L,
        /*TimeUnit = */
        TimeUnit.SECONDS,
        /*workQueue = */
        SynchronousQueue<Runnable?>(),
        /*threadFactory = */
        listener
    ))

    constructor(behavior: SideSheetBehavior<*>) : this(delegate = behavior) {
        // 构造时创建的任务对象不被保留
        IndexedTask(10, this)
    }
    
    override suspend fun collect(handler: SuspendFunction2<in BatchListener, in Continuation<Unit>, Unit>): Unit {
        // The handler is wrapped in a SuspendTransform, with null and 0 as its other two values,
        // before it is passed to the delegate's collect.
        return (delegate as FlowProvider).collect(handler = SuspendTransform(
            value1 = handler, 
            value2 = null, 
            value3 = 0
        ))
    }
    
    override fun attachView(view: View) {
    }
    
    override fun flow(): Flow<BatchListener> {
        return (delegate as FlowProvider).flow()
    }
    
    /**
     * 监听安装结果
     * @param resultCode 结果代码
     * @param response 响应数据
     */
    override fun onInstallResult(resultCode: Int, response: Any?) {
        // Turns the result code into the name of its ProfileInstaller constant for logging; a code
        // not listed here gets no name.
        val desc = when (resultCode) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Only these three failure codes are logged as errors, with response cast to Throwable as
        // the cause. Every code, logged or not, is then passed on to the receiver.
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND ||
            resultCode == ProfileInstaller.RESULT_IO_EXCEPTION ||
            resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", desc, response as Throwable?)
        }

        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }
    
    /**
     * 处理视频项点击事件
     * @param position 点击的项位置
     * @param itemView 被点击的视图
     */
    override fun onItemClick(position: Int, itemView: View) {
        // The delegate must be a VodActivity; the position is looked up in the current list of its
        // adapter.
        val activity = delegate as VodActivity
        val adapter = activity.adapter

        val currentList = adapter.differ.currentList
        // When there is no item at this position, the click is ignored.
        val item: VodContent = currentList.getOrNull(position) ?: return

        // Opens the detail screen for the id of the clicked item.
        VodDetailActivity.start(activity, item.id)
    }
    
    override fun onItemFocus(position: Int, itemView: View) {
    }

    override fun wrapOptional(response: Any?): Any? {
        // The response is cast to ResponseBody? before being forwarded. The delegate's result is
        // wrapped in an Optional, so a null result becomes an empty Optional instead of null.
        return Optional.ofNullable((delegate as SocketAdapterFactory).wrapOptional(response = response as ResponseBody?))
    }

    override fun open(name: String): SQLiteConnection? {
        val driver = delegate as SupportSQLiteOpenHelper
        val databaseName = driver.databaseName
        
        // A null database name means the driver is configured for an in-memory database, so only
        // ":memory:" is accepted. Any other name goes to Assertions.failWithMessage, and null is
        // returned if that call returns.
        if (databaseName == null) {
            if (name != ":memory:") {
                Assertions.failWithMessage(message = HashUtils.joinParts(
                    "This driver is configured to open an in-memory database but a file-based named '", 
                    name, 
                    "' was requested."
                ))
                return null
            }
        } else if (databaseName != name && 
                  StringUtils.lastSegment(databaseName, '/', databaseName) !=
                  StringUtils.lastSegment(name, '/', name)) {
            // Reached only when the names differ and StringUtils.lastSegment, split on '/', also
            // gives different results for the two names.
            val message = "This driver is configured to open a database named '" +
                    driver.databaseName + "' but '" + name + "' was requested."
            throw IllegalArgumentException(message)
        }
        
        // Once the name checks pass, the driver's database is wrapped in an ItemWrapper and
        // returned.
        return ItemWrapper(driver.database())
    }
    
    override val isEnabled: Boolean 
        get() = true
}
