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

class DialogKeyListener(val target: Any?, val dialog: Any?, val categoryListView: KeyEvent.Callback?, val currentEpisode: Any?, val epQualityIndex: Int) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInner: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // One class serves two dialogs. Index 0 routes to the live password handler and any other
        // value to the episode handler. The constructor arguments must have the types the chosen
        // branch casts to, or the first key press throws ClassCastException.
        return when (epQualityIndex) {
            0 -> LiveActivity.onPasswordDialogKey(
                target as Ref.ObjectRef<*>,
                dialog as AlertDialog,
                categoryListView as LiveActivity,
                currentEpisode as EditText,
                dialogInner,
                keyCode,
                event
            )
            else -> (dialog as VodDetailActivity).onEpisodeDialogKey(
                target as Dialog,
                categoryListView as TvRecyclerView,
                currentEpisode as Int,
                keyCode,
                event
            )
        }
    }
}
