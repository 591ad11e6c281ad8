package unnamed

import com.obtatro.app.ui.vod.VodDetailActivity

/** Ties the VOD player view and its event callback ([TaggedDelegate] kind 9) to their detail page. */
class VodPlayerListener(val activity: VodDetailActivity)
