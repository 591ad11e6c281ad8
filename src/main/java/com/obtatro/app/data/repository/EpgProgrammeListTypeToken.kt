package com.obtatro.app.data.repository

import com.obtatro.app.data.model.epg.EpgProgramme
import com.google.gson.reflect.TypeToken

/** Gson type token for a list of programmes. */
class EpgProgrammeListTypeToken :
    TypeToken<List<EpgProgramme>>()
