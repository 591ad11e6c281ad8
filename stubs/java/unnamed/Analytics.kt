/*
 * Stand-in for the analytics service the live screen reports events to: the service can't be had
 * here. It writes each event with its properties to logcat and sends nothing.
 */
package unnamed

import android.util.Log

object Analytics {
    fun track(event: String, vararg properties: kotlin.Pair<String, Any?>) {
        Log.i("Analytics", event + properties.joinToString(prefix = " {", postfix = "}") { "${it.first}=${it.second}" })
    }
}
