package com.obtatro.app.data.model.epg

/**
 * Both lists default to null, so readers must handle null as well as empty.
 */
class EpgXmlResponse(
    var channels: List<EpgChannel>? = null,
    var programmes: List<EpgProgramme>? = null
)
