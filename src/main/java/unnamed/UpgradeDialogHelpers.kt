/*
 * Helpers for the upgrade dialog: one shows UpgradeDialogFragment from AuthActivity with the
 * upgrade in its arguments and sets the activity's shown flag, the other dismisses an AlertDialog
 * only while its fragment is added.
 */
package unnamed

import android.app.AlertDialog
import android.os.Bundle

import com.obtatro.app.data.model.upgrade.Upgrade
import com.obtatro.app.ui.auth.AuthActivity

/**
 * Marks the upgrade dialog as shown and shows it for the given [upgrade].
 */
internal suspend fun showUpgradeDialog(activity: AuthActivity, upgrade: Upgrade) {
    // The flag is set before show(), so it stays true even if showing fails.
    activity.upgradeDialogShown = true
    val dialog = UpgradeDialogFragment()
    val bundle = Bundle()
    // Arguments, unlike constructor fields, are kept when the fragment is recreated. The key must
    // match the one the fragment reads.
    bundle.putParcelable("upgrade", upgrade)
    dialog.arguments = bundle
    // Shown through the activity's supportFragmentManager under the tag UpgradeDialog, by which
    // the fragment manager can find it.
    dialog.show(activity.supportFragmentManager, "UpgradeDialog")
}

/**
 * Dismisses the alert dialog while the upgrade fragment is attached.
 */
internal fun dismissIfAttached(fragment: UpgradeDialogFragment, dialog: AlertDialog) {
    // The dialog is left alone once the fragment has detached.
    if (fragment.isAdded) {
        dialog.dismiss()
    }
}
