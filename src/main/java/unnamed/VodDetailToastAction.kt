/*
 * A suspending action that shows one of two short toast messages on a VodDetailActivity, picked by
 * its variant number.
 */
package unnamed

import android.widget.Toast
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlinx.coroutines.CoroutineScope

class VodDetailToastAction(
    private val activity: VodDetailActivity,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> Toast.makeText(activity, "暂无剧集", Toast.LENGTH_SHORT).show()
            // Variant 1 and every value other than 0 show this same message.
            1 -> Toast.makeText(activity, "播放地址无效", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(activity, "播放地址无效", Toast.LENGTH_SHORT).show()
        }
    }
}
