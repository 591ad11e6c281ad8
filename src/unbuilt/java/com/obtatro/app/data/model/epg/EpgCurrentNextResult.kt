package com.obtatro.app.data.model.epg

/**
 * Either slot may be null when no programme is known for it.
 */
data class EpgCurrentNextResult(
    val current: EpgProgramme?,
    val next: EpgProgramme?,
)
