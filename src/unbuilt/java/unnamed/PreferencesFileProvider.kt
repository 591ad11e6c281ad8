package unnamed

import android.content.Context
import java.io.File

/**
 * Resolves the DataStore file `datastore/obtatro_prefs.preferences_pb` in the application's files directory.
 */
internal class PreferencesFileProvider(
    private val context: Context,
    private val serializer: PreferencesSerializer,
) : () -> File {
    override fun invoke(): File {
        val fileName = "obtatro_prefs" + ".preferences_pb"
        // Gives <filesDir>/datastore/obtatro_prefs.preferences_pb. The path is taken from the
        // application context, not the passed context.
        return File(context.applicationContext.filesDir, "datastore/$fileName")
    }
}
