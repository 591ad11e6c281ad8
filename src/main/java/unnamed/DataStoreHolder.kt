package unnamed

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * DataStore bound to a [Context].
 * The supervisor job keeps one failing child coroutine from cancelling the others.
 */
val Context.dataStore by preferencesDataStore("obtatro_prefs", null, ContextMapper, CoroutineScope(Dispatchers.IO + SupervisorJob()))
