package unnamed

import android.view.View

import com.obtatro.app.ui.vod.VodDetailActivity

class FullscreenFocusListener(
    val activity: VodDetailActivity
) : android.view.ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Without the fullscreen controls binding there is nothing to manage.
        val controls = activity.fullscreenControlsBinding ?: return
        // 1) Deteksi area panel
        val containsOld = isChildOf(oldFocus, controls.fullscreenRvSubtitleOptions)
        val containsOldBottom = isChildOf(oldFocus, controls.fullscreenRvAudioOptions)
        val newIsTopRow = isChildOf(newFocus, controls.fullscreenRvSubtitleOptions)
        // This uses the same depth rule as isChildOf: a direct child or grandchild of audioList.
        val newIsBottomRow = newFocus?.parent == controls.fullscreenRvAudioOptions || newFocus?.parent?.parent == controls.fullscreenRvAudioOptions

        // 2) Jangan sembunyikan jika user masih berada di salah satu baris panel
        if ((newIsTopRow || newIsBottomRow) && activity.fullscreenControlsVisible) {
            // Focus landing in either panel row restarts the hide timer, but only while the
            // controls are visible.
            activity.fullscreenResetControlsHideTimer(controls)
        }

        // 3) Sembunyikan submenu CC saat fokus meninggalkan daftar subtitle
        if (containsOld && !newIsTopRow) {
            if (controls.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                // requestFocus is false so focus stays where the user just moved it.
                activity.fullscreenHideSubtitleMenu(controls, requestFocus = false)
            }
        }

        // 4) Sembunyikan submenu AUDIO saat fokus meninggalkan daftar audio
        if (containsOldBottom && !newIsBottomRow) {
            if (controls.fullscreenAudioMenu.visibility == View.VISIBLE) {
                activity.fullscreenHideAudioMenu(controls, requestFocus = false)
            }
        }
    }

    /**
     * This looks at most two levels up, so deeper descendants return false.
     */
    private fun isChildOf(target: View?, parent: View?): Boolean {
        if (target == null) return false
        var p = target.parent
        if (p == parent) return true
        if (p?.parent == parent) return true
        return false
    }
}
