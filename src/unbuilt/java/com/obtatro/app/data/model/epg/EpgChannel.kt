package com.obtatro.app.data.model.epg

class EpgChannel(
    var id: String = "",

    var displayName: String = "",

    var icons: List<EpgIcon>? = null,
) {
    /**
     * Null when icons is null or empty; only the first icon is used.
     */
    fun getIconUrl(): String? {
        return icons?.firstOrNull()?.src
    }
}
