package com.obtatro.app.data.model.epg

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class EpgProgramInfo(
    val title: String,
    val startTime: String,
    val endTime: String,
    val startEpochMillis: Long,
    val endEpochMillis: Long,
    val description: String? = null,
    val isCurrent: Boolean = false,
) {
    companion object {
        private fun formatTime(time: ZonedDateTime?): String {
            if (time == null) return ""
            // Shown in the device zone, e.g. 14:30Z displays as 16:30 under UTC+2.
            return time.withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm"))
        }

        fun fromEpgProgramme(programme: EpgProgramme): EpgProgramInfo {
            val startTime = programme.getStartZonedDateTime()
            val stopTime = programme.getStopZonedDateTime()
            // The parsed time wins, then the raw millis; 0 means the time is unknown.
            val startMillis = startTime?.toInstant()?.toEpochMilli() ?: programme.startTimeMillis ?: 0L
            val endMillis = stopTime?.toInstant()?.toEpochMilli() ?: programme.stopTimeMillis ?: 0L
            // Read once, so isCurrent reflects the moment of conversion only.
            val now = System.currentTimeMillis()
            // The title loses a leading "(L)" or "(R)" tag. A programme is current when start <=
            // now < end, and an unknown (0) time never counts.
            return EpgProgramInfo(
                title = programme.title.replace("^\\([LR]\\)\\s*".toRegex(), "").trim(),
                startTime = formatTime(startTime),
                endTime = formatTime(stopTime),
                startEpochMillis = startMillis,
                endEpochMillis = endMillis,
                description = programme.description,
                isCurrent = startMillis > 0 && endMillis > 0 && now >= startMillis && now < endMillis,
            )
        }
    }
}
