/*
 * Holds the software-decode switch in memory, filled from SharedPreferences by load and read again
 * by refresh; isSoftDecode loads on demand when a context is given.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.obtatro.app.util.FileLogUtil

/**
 * The decoder choice of the settings screen ("player_software_decode" in the "settings" file),
 * read on load and again on each refresh, so a change applies to the next prepare.
 */
object DecodeConfig {
    /**
     * Volatile, so a write made on one thread is seen by reads on others.
     */
    @Volatile
    private var settings: SharedPreferences? = null

    @Volatile
    private var softDecode = false

    fun load(context: Context) {
        // Only the application context is used, so no activity is held through this object.
        settings = context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
        refresh()
    }

    fun configure(context: Context) = load(context)

    /** Reads the choice again; nothing happens before a load. */
    fun refresh() {
        // A missing key reads as false, which means hardware decoding.
        settings?.let { softDecode = it.getBoolean("player_software_decode", false) }
    }

    fun ensureLoaded() = refresh()

    /** Loads from [context] when nothing is loaded yet; hardware decoding is the default. */
    fun isSoftDecode(context: Context?): Boolean {
        // With neither an earlier load nor a context, the last stored value is returned, which is
        // false at start.
        if (settings == null && context != null) load(context)
        return softDecode
    }

    fun isHardwareEnabled(context: Context?): Boolean = !isSoftDecode(context)

    /** Opens the log files' folders (FileLogUtil), so the live player log can be written. */
    fun prepareLogDir(context: Context) = FileLogUtil.init(context)
}
