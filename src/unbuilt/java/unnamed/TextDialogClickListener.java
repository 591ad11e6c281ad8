/*
 * Reads an EditText's text when a dialog button is clicked and hands it, as a String, to a
 * callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class TextDialogClickListener implements DialogInterface.OnClickListener {

    public final EditText editText;

    public final OnCloseAction onConfirm;

    public TextDialogClickListener(EditText editText, OnCloseAction onConfirm) {
        this.editText = editText;
        this.onConfirm = onConfirm;
    }

    /**
     * Any button passes the field's current text to onConfirm; which is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // toString turns the Editable into an immutable String, so later edits to the field do not
        // change what the callback received.
        this.onConfirm.invoke(this.editText.getText().toString());
    }
}
