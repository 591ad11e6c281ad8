package unnamed

import com.obtatro.app.data.model.vod.VodContent

/** A page of a wall list: [isRefresh] replaces the shown items, otherwise [items] are appended. */
data class VodListUpdate(val items: List<VodContent>, val isRefresh: Boolean)
