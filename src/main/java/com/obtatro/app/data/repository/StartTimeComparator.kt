/*
 * Orders EPG programme info by startEpochMillis, earliest first, for use when sorting programme
 * lists.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.model.epg.EpgProgramInfo

class StartTimeComparator : Comparator<EpgProgramInfo> {
    override fun compare(a: EpgProgramInfo, b: EpgProgramInfo): Int {
        return compareValues(a.startEpochMillis, b.startEpochMillis)
    }
}
