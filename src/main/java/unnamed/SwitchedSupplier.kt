/*
 * Runs one of many unrelated zero-argument actions, chosen by kind and applied to payload. Each
 * case first casts payload to the type it needs, so pairing a kind with the wrong payload throws
 * ClassCastException before any work is done. The cases create DAOs and SQLite helpers or
 * connections, build Coil memory caches and kotlinx serial descriptors, collect classpath roots
 * for a resource file system, and handle touches and release for player views. Kinds 0 through 22
 * have their own cases, and any other value, including a negative one, takes the final branch. No
 * state is kept besides kind and payload, so repeated calls repeat the work.
 */
package unnamed

import android.app.ActivityManager
import android.database.sqlite.SQLiteOpenHelper
import android.os.SystemClock
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.SQLiteDriver
import coil3.memory.MemoryCache
import com.obtatro.app.data.local.db.AppDatabase_Impl
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import com.obtatro.app.ui.vod.VodDetailActivity
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.Pair
import kotlin.reflect.KType
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import okhttp3.internal.http2.ErrorCode
import okio.Path.Companion.toOkioPath

// Supplier whose body is selected by [kind] and applied to [payload].
class SwitchedSupplier(
        val kind: Int,
        val payload: Any,
) : () -> Any? {
    override operator fun invoke(): Any? {
        when (kind) {
            // Each call creates a new DAO bound to the given database; nothing is cached between
            // calls.
            0 -> return CacheDao_Impl((payload as AppDatabase_Impl))
            1 -> return (payload as Array<*>).iterator()
            2 -> return LimitedRunner.createLazyValue(payload as LimitedRunner)
            3 -> {
                val view: ObtatroLiveIjkPlayerView = payload as ObtatroLiveIjkPlayerView
                val now: Long = SystemClock.uptimeMillis()
                // Repeats within 400 ms are ignored.
                if (now - view.lastTouchTime >= 400L) {
                    // The timestamp moves only when a touch is accepted. With touches at 0, 300
                    // and 600 ms, the first is accepted, 300 is dropped and 600 is accepted,
                    // because it is measured from 0 and not from 300.
                    view.lastTouchTime = now
                    val eventCallback: PlayerViewListener? = view.eventCallback
                    // With no callback set the touch is still recorded, so a callback attached
                    // shortly afterwards also misses the next quick touch.
                    if (eventCallback != null) {
                        eventCallback.toggleFullscreenControls()
                    }
                }
                return Unit
            }
            4 -> return listOf(payload as Pair<*, *>)
            // SQLite's ":memory:" name opens a private in-memory database, so nothing is written
            // to disk.
            5 -> return (payload as SQLiteDriver).open(":memory:")
            6 -> return CoroutineLiveData.a(payload as CoroutineLiveData<*>)
            7 -> {
                val config = payload as DatabaseOpenHelper
                val context = config.context
                val name = config.name
                // A new holder is created on every call, and its value is cleared before the
                // helper receives it.
                val refHolder = RefHolder(18, 0.toByte())
                refHolder.value = null
                val callback = config.callback
                val helper: SQLiteOpenHelper = CallbackOpenHelper(context, name, refHolder, callback)
                // The write-ahead logging setting is applied before the helper is returned, so no
                // caller sees a helper with the default mode.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                return helper
            }
            8 -> {
                val supplier = payload as () -> Any?
                return try {
                    // The supplier must return a List or null; any other result fails the cast.
                    supplier.invoke() as List<*>?
                } catch (exception: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
            9 -> {
                val connection = payload as Http2ConnectionLike
                try {
                    connection.writer.ping(false, 2, 0)
                } catch (exception: IOException) {
                    val errorCode: ErrorCode = (ErrorCode.PROTOCOL_ERROR)
                    // On a write failure the connection is closed with PROTOCOL_ERROR as both
                    // codes and the IOException attached.
                    connection.close(errorCode, errorCode, exception)
                }
                return Unit
            }
            10 -> {
                val config = payload as ImageLoaderConfig
                val builder = MemoryCache.Builder()
                val context = config.context
                // Low-RAM devices get a smaller share of memory for the cache.
                var percent = 0.2
                try {
                    val activityManager = context.getSystemService(ActivityManager::class.java)
                    if (activityManager.isLowRamDevice) {
                        percent = 0.15
                    }
                } catch (exception: Exception) {
                }
                builder.maxSizePercent(context, percent)
                return builder.build()
            }
            11 -> {
                val state = (payload as StateOwner).state
                // True when the state is no longer active or is already done.
                return !state.isActive() || state.isDone()
            }
            12 -> return (payload as Callbacks).host.lazyValue.value
            13 -> return DescriptorBuilders.buildSerialDescriptor(
                    "kotlin.Unit",
                    StructureKind.OBJECT,
                    arrayOf<SerialDescriptor>(),
                    BuilderBlock(9, payload as SingletonSerializer),
            )
            14 -> {
                // The driver opens the holder's file name on every call, so each call returns a
                // separate connection.
                val holder = payload as CoroutineResourceHolder
                return holder.driver.open(holder.fileName)
            }
            15 -> {
                val serializer = payload as PolymorphicSerializer<*>
                val descriptor = DescriptorBuilders.buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic",
                        PolymorphicKind.OPEN,
                        arrayOf<SerialDescriptor>(),
                        BuilderBlock(11, serializer),
                )
                val baseClass = serializer.baseClass
                // The polymorphic descriptor is wrapped together with the serializer's base class.
                return ContextualDescriptor(descriptor, baseClass)
            }
            16 -> {
                val resourceFileSystem = payload as ResourceFileSystemCore
                val classLoader = resourceFileSystem.c
                val systemFileSystem = resourceFileSystem.d_2
                // Resources named "" are the classpath roots. Only those with the file protocol
                // become directory roots, and all others are dropped.
                val fileUrls = Collections.list(classLoader.getResources(""))
                val fileRoots = ArrayList<Pair<*, *>>()
                for (url in fileUrls) {
                    val root = if (url.protocol != "file") {
                        null
                    } else {
                        Pair(systemFileSystem, File(url.toURI()).toOkioPath())
                    }
                    if (root != null) {
                        fileRoots.add(root)
                    }
                }
                val manifestUrls = Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))
                val jarRoots = ArrayList<Pair<*, *>>()
                for (url in manifestUrls) {
                    val path = url.toString()
                    var root: Pair<*, *>? = null
                    if (path.startsWith("jar:file:", false)) {
                        val separatorIndex = path.lastIndexOf("!")
                        if (separatorIndex != -1) {
                            // For "jar:file:/x/lib.jar!/META-INF/MANIFEST.MF", cutting from index
                            // 4 up to the last "!" leaves "file:/x/lib.jar", which is then
                            // converted to a File.
                            val zipPath = File(URI.create(path.substring(4, separatorIndex))).toOkioPath()
                            val zipFileSystem = ZipArchives.open(zipPath, systemFileSystem, CallableSwitch(5))
                            // Every archive root is paired with the same shared path
                            // ResourceFileSystemCore.f.
                            root = Pair(zipFileSystem, ResourceFileSystemCore.f)
                        }
                    }
                    if (root != null) {
                        jarRoots.add(root)
                    }
                }
                // Directory roots come before archive roots in the result.
                return fileRoots + jarRoots
            }
            17 -> return SavedStateHandlesProvider.a(payload as ViewModelStoreOwner)
            18 -> {
                val owner = payload as SavedStateRegistryOwner
                // The work is registered as a lifecycle observer instead of being done at once.
                owner.lifecycle.addObserver(StateAttacher(owner))
                return Unit
            }
            19 -> {
                val descriptor = payload as DescriptorImpl
                return DescriptorBuilders.hashCodeOf(descriptor, descriptor.typeParameters)
            }
            // The list must start with a KType. An empty list throws IndexOutOfBoundsException.
            20 -> return ((payload as ArrayList<*>)[0] as KType).classifier
            21 -> return SettingsActivity.openSettingsPrefs(payload as SettingsActivity)
            22 -> return (payload as VodDetailActivity).fullscreenPlayerPrefs
            else -> {
                // Every kind not matched above reaches this branch.
                val view = payload as ObtatroVodIjkPlayerView
                try {
                    view.release()
                } catch (exception: Throwable) {
                    // Failures while releasing are ignored.
                }
                return Unit
            }
        }
    }
}
