/*
 * Live category whose channels sit in a nullable wrapper.
 */
package com.obtatro.app.data.model.live

class LiveCategory(
    var id: Long = 0,
    var name: String = "",
    var xmlUrl: String? = null,
    var hasPassword: Boolean = false,
    var password: String? = null,
    var channelsWrapper: ChannelsWrapper? = null
) {
    /**
     * A null wrapper or null list yields an empty list.
     */
    val channels: List<Channel> get() = channelsWrapper?.channels ?: emptyList()
}
