/*
 * Click handler for the upgrade dialog's install prompts, choosing by kind between opening a
 * settings screen and closing the prompt.
 */
package unnamed

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * Buttons of the upgrade dialog's install prompts. Kind 0 opens the "install unknown apps" setting
 * for this app (UpgradeDialogFragment.onResume installs once it is granted); the others close the
 * prompt.
 */
class InstallDialogClickListener(
    private val kind: Int,
    private val fragment: UpgradeDialogFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Below Android O this per-app setting does not exist, so kind 0 falls through and closes
        // the prompt.
        if (kind == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageUri = Uri.parse("package:" + fragment.requireContext().packageName)
            fragment.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri))
        } else {
            // The dialog must be an AlertDialog, or this cast throws.
            dismissIfAttached(fragment, dialog as AlertDialog)
        }
    }
}
