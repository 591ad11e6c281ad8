/*
 * Failure callback for LiveActivity's category password, invoked as a suspend function with a
 * scope it never uses. The dialog comes through a Ref.ObjectRef, so it acts on whichever dialog
 * the ref holds when it runs, or on none.
 */
package unnamed

import android.app.AlertDialog
import android.widget.EditText
import android.widget.Toast
import com.obtatro.app.ui.live.LiveActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * A wrong category password: says so, clears the input and keeps the dialog open for another try,
 * so the category stays locked.
 */
class WrongPasswordAction(
    private val activity: LiveActivity,
    private val passwordDialog: Ref.ObjectRef<AlertDialog?>,
    private val passwordInput: EditText
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "密码错误", Toast.LENGTH_SHORT).show()
        if (passwordDialog.element?.isShowing == true) {
            passwordInput.setText("")
            passwordInput.requestFocus()
        }
        // The auto-hide timer restarts only while the lists are on screen.
        if (activity.areListsVisible) {
            activity.resetListAutoHideTimer()
        }
    }
}
