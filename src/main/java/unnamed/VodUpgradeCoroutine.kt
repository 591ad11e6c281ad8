package unnamed

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.auth.AuthActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// helper VOD progress
internal suspend fun VodDetailActivity.saveVodProgress(content: VodContent, secureKey: String, url: String) {
    // Saving progress is best-effort, so any failure is swallowed and playback goes on; the key
    // gives each content id and secureKey pair its own entry.
    try {
        cacheDao.upsert(
                CacheEntity(
                        "vod_progress_${content.id}_$secureKey",
                        url
                )
        )
    } catch (e: Exception) { /* ignore */
    }
}

// helper toggle favorite — local storage
internal suspend fun toggleFavorite(content: VodContent, viewModel: VodDetailViewModel) {
    val contentId = content.id.toString()
    val contentType = ContentTypeMapper.fromType(content.type)
    val prefs = viewModel.preferencesManager

    // Stored state decides the toggle direction, and the UI flag is set only after storage
    // changes.
    if (!prefs.isFavorite(contentType, contentId)) {
        prefs.addFavorite(contentType, content)
        viewModel._isFavorite.value = true
    } else {
        prefs.removeFavorite(contentType, contentId)
        viewModel._isFavorite.value = false
    }
}

internal suspend fun AuthActivity.checkUpgradeOnAuth() {
    try {
        // Checker gagal (Result berisi error) → tampilkan prompt update manual.
        val upgradeResponse =
                upgradeRepository.checkUpgrade().getOrElse {
                    // Toasts need the main thread. The return leaves the whole function, so no
                    // upgrade screen or navigation follows.
                    withContext(Dispatchers.Main) {
                        android.widget.Toast.makeText(
                                        this@checkUpgradeOnAuth,
                                        "Tidak bisa verifikasi update saat ini. Coba buka ulang atau update manual.",
                                        android.widget.Toast.LENGTH_LONG
                                )
                                .show()
                    }
                    return
                }

        // An empty upgrade list is handled like a failed check.
        if (upgradeResponse.upgrades.isEmpty()) {
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(
                                this@checkUpgradeOnAuth,
                                "Tidak bisa verifikasi update saat ini. Coba buka ulang atau update manual.",
                                android.widget.Toast.LENGTH_LONG
                        )
                        .show()
            }
            return
        }

        // A non-null result means an upgrade applies to version "1.4.0", which forces the
        // hard-upgrade screen.
        val latestUpgrade = upgradeResponse.getLatestUpgrade("1.4.0")
        if (latestUpgrade != null) {
            withContext(Dispatchers.Main) { showHardUpgradeUI(latestUpgrade) }
        } else {
            withContext(Dispatchers.Main) { showNoUpgradeUI() }
        }
    } catch (e: Exception) {
        // Error apa pun saat pengecekan → lanjut ke home.
        withContext(Dispatchers.Main) { goToMainActivity() }
    }
}
