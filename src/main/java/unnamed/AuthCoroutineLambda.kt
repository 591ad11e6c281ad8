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
    dialog.show(activity.supportFragmentManager, "UpgradeDialog")
}

/**
 * Passes a mutable copy of the snapshot to [block] and returns its result.
 */
internal suspend fun applyToMutableCopy(snapshot: DataSnapshot, block: OnCloseAction): Any? {
    val copy = (snapshot as MapDataSnapshot).mutableCopy()
    return block.invoke(copy)
}

/**
 * True when [state] holds data whose version is not newer than [current].
 */
internal suspend fun isDataUpToDate(state: ResultValue, current: ResultValue): Boolean {
    // Any other state type gives false. An equal version counts as up to date.
    return state is DataResult && state.version <= current.version
}

/**
 * Dismisses the alert dialog while the upgrade fragment is attached.
 */
internal suspend fun dismissIfAttached(fragment: UpgradeDialogFragment, dialog: AlertDialog) {
    // The dialog is left alone once the fragment has detached.
    if (fragment.isAttached()) {
        dialog.dismiss()
    }
}
