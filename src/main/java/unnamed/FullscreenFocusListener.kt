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
        val containsOld = isChildOf(oldFocus, c.subtitleList)
        val containsOldBottom = isChildOf(oldFocus, c.audioList)
        val newIsTopRow = isChildOf(newFocus, c.subtitleList)
        // This uses the same depth rule as isChildOf: a direct child or grandchild of audioList.
        val newIsBottomRow = newFocus?.parent == c.audioList || newFocus?.parent?.parent == c.audioList

        // 2) Jangan sembunyikan jika user masih berada di salah satu baris panel
        if ((newIsTopRow || newIsBottomRow) && activity.fullscreenControlsVisible) {
            // Focus landing in either panel row restarts the hide timer, but only while the
            // controls are visible.
            activity.fullscreenResetControlsHideTimer(c)
        }

        // 3) Sembunyikan submenu CC saat fokus meninggalkan daftar subtitle
        if (containsOld && !newIsTopRow) {
            if (c.subtitleMenu.visibility == View.VISIBLE) {
                // restoreFocus is false so focus stays where the user just moved it.
                activity.fullscreenHideSubtitleMenu(c, restoreFocus = false)
            }
        }

        // 4) Sembunyikan submenu AUDIO saat fokus meninggalkan daftar audio
        if (containsOldBottom && !newIsBottomRow) {
            if (c.audioMenu.visibility == View.VISIBLE) {
                activity.fullscreenHideAudioMenu(c, restoreFocus = false)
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
