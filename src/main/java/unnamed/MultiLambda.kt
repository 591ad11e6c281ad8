/*
 * Runs one of several unrelated actions chosen by kind, casting target and arg to the types that
 * action needs. Kinds 0 and 1 return a built value, and every other kind runs for its side effects
 * and returns Unit. Kind 3 merges peer HTTP/2 settings into the connection and queues a kind 4
 * instance that reads the merged settings through a shared Ref. Kinds 5, 6 and any other value
 * apply a track choice in LiveActivity, then dismiss its popup and hide the track overlay.
 */
package unnamed

import android.view.View
import coil3.fetch.Fetcher
import com.obtatro.app.ui.live.LiveActivity
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

class MultiLambda(val kind: Int, val target: Any?, val arg: Any?) : () -> Any? {

    /**
     * A kind whose target or arg has the wrong type fails with a ClassCastException at its first
     * cast.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return listOf(kotlin.Pair(target as Fetcher.Factory<*>, arg as KClass<*>))
            }
            1 -> {
                val enumValues = (target as EnumHolder).values
                // The set is sized to the enum count up front, and then each constant's name is
                // added.
                val set = CompositeKeyType(arg as String, enumValues.size)
                enumValues.forEach { set.add(it.name) }
                return set
            }
            2 -> {
                val connection = target as Http2ConnectionLike
                val stream = arg as Http2StreamLike
                try {
                    // An IOException from the listener is logged and the stream is closed with
                    // PROTOCOL_ERROR. A failure while closing is swallowed.
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    Platform.get().log("Http2Connection.Listener failure for " + connection.connectionName, Platform.INFO, e)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
            }
            3 -> {
                val reader = target as Http2ReaderLike
                val peerSettings = arg as Settings
                val mergedRef = Ref.ObjectRef<Settings>()
                val connection = reader.connection
                val merged = Settings()
                var delta = 0L
                var streamsToNotify: Array<Http2StreamLike>? = null

                // The writer lock is taken before the connection lock and held through the ack, so
                // no other write can use the writer until the merged settings are acknowledged.
                synchronized(connection.writer) {
                    synchronized(connection) {
                        val oldSettings = connection.settings
                        // Old values are copied first and the peer's second, so at each index from
                        // 0 to 9 a value set by the peer wins. Indices set by neither side stay
                        // unset.
                        for (i in 0 until 10) {
                            if (oldSettings.isSet(i)) {
                                merged.set(i, oldSettings.get(i))
                            }
                        }
                        for (i in 0 until 10) {
                            if (peerSettings.isSet(i)) {
                                merged.set(i, peerSettings.get(i))
                            }
                        }
                        mergedRef.element = merged
                        // delta is the change in the initial window size from the old settings to
                        // the merged ones. Streams are collected only when it is non-zero and
                        // streams exist.
                        delta = merged.initialWindowSize.toLong() - oldSettings.initialWindowSize
                        streamsToNotify = if (delta != 0L && connection.streams.isNotEmpty()) {
                            connection.streams.values.toTypedArray()
                        } else {
                            null
                        }
                        // The connection switches to the merged settings and queues the listener
                        // callback before the ack is written.
                        connection.settings = mergedRef.element
                        TaskScheduling.schedule(connection.taskQueue, "${connection.connectionName} onSettings", MultiLambda(4, connection, mergedRef))
                    }
                    try {
                        // An IOException while writing the ack closes the connection with
                        // PROTOCOL_ERROR.
                        connection.writer.applyAndAckSettings(mergedRef.element)
                    } catch (e: IOException) {
                        connection.close(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e)
                    }
                }

                // Windows are adjusted after both locks are released. For example, an initial
                // window going from 65535 to 32768 gives a delta of -32767, which shrinks every
                // window without waking anyone. Only a positive delta wakes threads waiting on a
                // stream.
                streamsToNotify?.forEach { stream ->
                    synchronized(stream) {
                        stream.window += delta
                        if (delta > 0) {
                            (stream as Object).notifyAll()
                        }
                    }
                }
            }
            4 -> {
                val connection = target as Http2ConnectionLike
                // Runs from the task queue after kind 3 has filled the Ref.
                connection.listener.applySettings(connection, (arg as Ref.ObjectRef<*>).element as Settings)
            }
            5 -> {
                val activity = target as LiveActivity
                activity.applySubtitle(arg as SubtitleTrackOption, true, true)
                activity.popupWindow?.dismiss()
                activity.binding.trackOverlay.visibility = View.GONE
            }
            6 -> {
                val activity = target as LiveActivity
                activity.applyAudio(arg as AudioTrackOption, true)
                activity.popupWindow?.dismiss()
                activity.binding.trackOverlay.visibility = View.GONE
            }
            else -> {
                val activity = target as LiveActivity
                // Every kind that is not 0 to 6 lands here and is treated as a video choice.
                activity.applyVideo(arg as VideoTrackOption)
                activity.popupWindow?.dismiss()
                activity.binding.trackOverlay.visibility = View.GONE
            }
        }
        return Unit
    }
}
