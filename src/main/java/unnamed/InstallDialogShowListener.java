/*
 * Runs once a dialog of the upgrade flow is shown and strips its padding.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The fragment passed to the constructor is not kept.
 */
public final class InstallDialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Stored, but read nowhere in this class.
     */
    public final int kind;
    public final AlertDialog dialog;

    public InstallDialogShowListener(UpgradeDialogFragment upgradeDialogFragment, AlertDialog dialog, int kind) {
        this.kind = kind;
        // Kept so that onShow acts on this dialog rather than on the interface it is handed.
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Every kind, including unknown values, ends in removeDialogPadding, so kind has no effect
        // here. This runs from onShow, after the dialog's views exist.
        UpgradeDialogFragment.removeDialogPadding(this.dialog);
    }
}
