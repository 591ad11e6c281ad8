/*
 * Builds and shows masked text prompts for the VOD screens and returns the dialog already on
 * screen.
 */
package unnamed

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

/** Small dialogs of the VOD screens. */
object DialogHelper {
    /** A dialog with one text field (hidden input): OK hands its text on, cancel calls [onCancel]. */
    @JvmStatic
    fun showInputDialog(
        context: Context,
        title: String,
        message: String,
        onConfirm: (String) -> Unit,
        onCancel: () -> Unit,
        cancelable: Boolean
    ): AlertDialog {
        val input = EditText(context).apply {
            // The password variation masks the typed characters.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setCancelable(cancelable)
            .show()
    }
}
