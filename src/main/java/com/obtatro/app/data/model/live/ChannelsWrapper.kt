package com.obtatro.app.data.model.live

/**
 * Wrapper for channels from categories response.
 */
class ChannelsWrapper(
    var channels: List<Channel>? = null
)
