package com.obtatro.app.data.model.epg

class EpgCategory @JvmOverloads constructor(
    var value: String = ""
)
