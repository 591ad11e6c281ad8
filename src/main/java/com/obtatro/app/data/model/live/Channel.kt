package com.obtatro.app.data.model.live

class Channel(
    var id: Long = 0,
    var channelId: Long = 0,
    var name: String = "",
    var logo: String? = null,
    var url: String = "",
    var epgUrl: String? = null,
    var key: String? = null
) {
    /** Shown state of the favourite mark; not stored with the cached lists. */
    @Transient
    var isFavoriteChannel: Boolean = false

    /**
     * Only url can be replaced; every other field, including key, is carried over unchanged.
     */
    fun copy(url: String = this.url): Channel = Channel(
        id = this.id, 
        channelId = this.channelId, 
        name = this.name, 
        logo = this.logo, 
        url = url, 
        epgUrl = this.epgUrl, 
        key = this.key
    )
}
