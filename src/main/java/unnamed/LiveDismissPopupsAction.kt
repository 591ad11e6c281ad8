/*
 * Coroutine body that commits a category group choice, dismisses whatever popup and dialog the
 * shared refs hold, then restarts the list auto-hide timer while lists stay visible.
 */
package unnamed

import android.app.AlertDialog
import android.widget.PopupWindow

import com.obtatro.app.ui.live.LiveActivity

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

class LiveDismissPopupsAction(
    val activity: LiveActivity,
    val categoryGroupId: Int,
    val listPopupRef: Ref.ObjectRef<*>,
    val dialogRef: Ref.ObjectRef<*>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Does nothing once the activity is destroyed or finishing.
        if (activity.isDestroyed || activity.isFinishing) return

        activity.commitCategoryGroup(categoryGroupId, activity.areListsVisible)

        (listPopupRef.element as PopupWindow?)?.dismiss()
        (dialogRef.element as AlertDialog?)?.dismiss()

        if (activity.areListsVisible) {
            activity.resetListAutoHideTimer()
        }
    }
}
