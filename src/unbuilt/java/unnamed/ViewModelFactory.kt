/*
 * Returns the activity's default ViewModelProvider.Factory, read again on every invoke.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider
import com.obtatro.app.ui.vod.VodSearchActivity

class ViewModelFactory(private val activity: VodSearchActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory;
    }
}
