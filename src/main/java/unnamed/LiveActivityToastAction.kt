/*
 * A suspending action that runs in a coroutine scope against a LiveActivity and, depending on its
 * variant number, either releases the live player or shows a short toast.
 */
package unnamed

import android.widget.Toast
import com.obtatro.app.ui.live.LiveActivity
import kotlinx.coroutines.CoroutineScope

class LiveActivityToastAction(
    private val activity: LiveActivity,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Variant 0 releases the player, the others report a password problem.
        when (variant) {
            0 -> activity.releaseLivePlayer()
            1 -> {
                Toast.makeText(activity, "密码配置错误", Toast.LENGTH_SHORT).show()
                // The list auto-hide timer is restarted only while the lists are shown; otherwise
                // the toast is the only effect.
                if (activity.areListsVisible) {
                    activity.resetListAutoHideTimer()
                }
            }
            else -> {
                // Any variant other than 0 or 1 lands here, with its own message but the same
                // timer handling as variant 1.
                Toast.makeText(activity, "密码解密失败", Toast.LENGTH_SHORT).show()
                if (activity.areListsVisible) {
                    activity.resetListAutoHideTimer()
                }
            }
        }
    }
}
