package com.obtatro.app.data.model.epg

class EpgIcon @JvmOverloads constructor(
    var src: String = "",
)
