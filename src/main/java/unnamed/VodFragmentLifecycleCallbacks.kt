/*
 * Whenever a VodCategoryFragment gets a new view, the wall activity binds its callbacks again, so
 * recreated views stay wired; other fragments are ignored.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.obtatro.app.ui.vod.VodWallActivity

/** Hands the wall's selection callback to its category list whenever that list's view is created. */
class VodFragmentLifecycleCallbacks(private val activity: VodWallActivity) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (f is VodCategoryFragment) activity.bindFragmentCallbacks()
    }
}
