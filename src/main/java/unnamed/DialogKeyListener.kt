/*
 * Forwards the key events of two kinds of dialog to their screens; the handler's Boolean becomes
 * onKey's result, which tells Android whether the key was consumed.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView
import kotlin.jvm.internal.Ref

/**
 * What each of the four slots holds depends on kind: for kind 0 second is the dialog and third the
 * LiveActivity, otherwise second is the activity.
 */
class DialogKeyListener(val first: Any?, val second: Any?, val third: KeyEvent.Callback?, val fourth: Any?, val kind: Int) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // One class serves two dialogs. Kind 0 routes to the live password handler and any other
        // value to the episode handler. The constructor arguments must have the types the chosen
        // branch casts to, or the first key press throws ClassCastException.
        return when (kind) {
            // first is a Ref.ObjectRef, Kotlin's box for a captured var, so the handler and the
            // dialog's creator share one mutable value.
            0 -> LiveActivity.onPasswordDialogKey(
                first as Ref.ObjectRef<*>,
                second as AlertDialog,
                third as LiveActivity,
                fourth as EditText,
                dialogInterface,
                keyCode,
                event
            )
            else -> (second as VodDetailActivity).onEpisodeDialogKey(
                first as Dialog,
                third as TvRecyclerView,
                fourth as Int,
                keyCode,
                event
            )
        }
    }
}
