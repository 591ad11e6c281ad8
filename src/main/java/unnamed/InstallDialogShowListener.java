package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The fragment passed to the constructor is not kept.
 */
public final class InstallDialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AlertDialog dialog;

    public InstallDialogShowListener(UpgradeDialogFragment upgradeDialogFragment, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        // Every kind, including unknown values, ends in removeDialogPadding, so kind has no effect
        // here.
        switch (this.kind) {
            case 0:
                // This runs from onShow, after the dialog's views exist.
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
            case 1:
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
            case 2:
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
            case 3:
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
            case 4:
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
            default:
                UpgradeDialogFragment.removeDialogPadding(alertDialog);
                break;
        }
    }
}
