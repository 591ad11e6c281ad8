package unnamed

import android.view.View

import com.obtatro.app.ui.vod.VodDetailActivity

class FullscreenFocusListener(
    val activity: VodDetailActivity
) : android.view.ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Without the fullscreen controls binding there is nothing to manage.
        val c = activity.fullscreenControlsBinding ?: return
        // 1) Deteksi area panel
        val containsOld = isChildOf(oldFocus, c.fullscreenRvSubtitleOptions)
        val containsOldBottom = isChildOf(oldFocus, c.fullscreenRvAudioOptions)
        val newIsTopRow = isChildOf(newFocus, c.fullscreenRvSubtitleOptions)
        // This uses the same depth rule as isChildOf: a direct child or grandchild of audioList.
        val newIsBottomRow = newFocus?.parent == c.fullscreenRvAudioOptions || newFocus?.parent?.parent == c.fullscreenRvAudioOptions

        // 2) Jangan sembunyikan jika user masih berada di salah satu baris panel
        if ((newIsTopRow || newIsBottomRow) && activity.fullscreenControlsVisible) {
            // Focus landing in either panel row restarts the hide timer, but only while the
            // controls are visible.
            activity.fullscreenResetControlsHideTimer(c)
        }

        // 3) Sembunyikan submenu CC saat fokus meninggalkan daftar subtitle
        if (containsOld && !newIsTopRow) {
            if (c.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                // requestFocus is false so focus stays where the user just moved it.
                activity.fullscreenHideSubtitleMenu(c, requestFocus = false)
            }
        }

        // 4) Sembunyikan submenu AUDIO saat fokus meninggalkan daftar audio
        if (containsOldBottom && !newIsBottomRow) {
            if (c.fullscreenAudioMenu.visibility == View.VISIBLE) {
                activity.fullscreenHideAudioMenu(c, requestFocus = false)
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
