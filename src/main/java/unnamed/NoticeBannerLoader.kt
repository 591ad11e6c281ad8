/*
 * Shows the text of the notice with id 10 in a banner view. It uses the repository's cached
 * notices first and fetches from the repository only when there is no cache and showWhenEmpty is
 * true. A failed fetch, or a missing or empty notice, hides the banner. Non-empty text shows the
 * banner and posts PendingRunnable(14, …) to it.
 */
package unnamed

import android.view.View
import android.widget.TextView

import com.obtatro.app.ui.vod.VodDetailActivity

/**
 * 加载公告条内容（ID 为 10 的公告）。
 * @param showWhenEmpty true = 无缓存时从仓库拉取；false = 仅用缓存，无则静默返回。
 */
suspend fun loadNoticeBanner(activity: VodDetailActivity, showWhenEmpty: Boolean, bannerView: TextView) {
    val cached = activity.noticeRepository.cachedNotices
    val result = if (cached != null) {
        Result.success(cached)
    } else {
        if (!showWhenEmpty) {
            // With no cache and showWhenEmpty false, the banner's current text and visibility are
            // left unchanged.
            return
        }
        activity.noticeRepository.getNotices()
    }
    val notices = result.getOrNull()
    if (notices == null) {
        bannerView.text = ""
        bannerView.visibility = View.GONE
        return
    }
    var content = notices.firstOrNull { it.id == 10 }?.content ?: ""
    if (content.isNotEmpty()) {
        bannerView.text = content
        bannerView.visibility = View.VISIBLE
        bannerView.post(PendingRunnable(14, bannerView, activity))
    } else {
        bannerView.text = ""
        bannerView.visibility = View.GONE
    }
}
