package com.obtatro.app.data.model.epg

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * Start and stop stay raw strings and are parsed again on every getter call, so nothing is cached.
 */
class EpgProgramme(
    var start: String = "",
    var stop: String = "",
    var channel: String = "",
    var title: String = "",
    var description: String = "",
    var categories: List<EpgCategory>? = null
) {
    /**
     * Parse EPG time string to epoch milliseconds (UTC).
     * Supports: yyyyMMddHHmmss with an offset (±HH / ±HHmm / ±HH:mm / Z), ISO offset date-time, Instant, and LocalDateTime (treated as UTC).
     */
    private fun parseEpgTimeToEpochMillis(timeString: String): Long? {
        return parseEpgTimeToZonedDateTime(timeString)?.toInstant()?.toEpochMilli()
    }

    private fun parseEpgTimeToZonedDateTime(timeString: String): ZonedDateTime? {
        val cleaned = timeString.trim()
        if (cleaned.isEmpty()) return null

        // Tried in order and the first match wins; any offset is converted to UTC, so 12:00:00
        // +0200 yields 10:00 UTC.
        val patterns = listOf(
            "yyyyMMddHHmmss XX",
            "yyyyMMddHHmmss xx",
            "yyyyMMddHHmmss X",
            "yyyyMMddHHmmss Z",
            "yyyyMMddHHmmssXX",
            "yyyyMMddHHmmssxx",
            "yyyyMMddHHmmss xxx"
        )
        // A failed pattern throws DateTimeParseException, which is swallowed so the next format
        // can be tried.
        for (pattern in patterns) {
            try {
                return OffsetDateTime.parse(cleaned, DateTimeFormatter.ofPattern(pattern)).atZoneSameInstant(ZoneOffset.UTC)
            } catch (e: DateTimeParseException) { }
        }
        try {
            return OffsetDateTime.parse(cleaned, DateTimeFormatter.ISO_OFFSET_DATE_TIME).atZoneSameInstant(ZoneOffset.UTC)
        } catch (e: DateTimeParseException) { }
        try {
            return Instant.parse(cleaned).atZone(ZoneOffset.UTC)
        } catch (e: DateTimeParseException) { }
        // These formats carry no offset, so the time is taken as UTC, not the device zone.
        val ltPatterns = listOf("yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss")
        for (pattern in ltPatterns) {
            try {
                return LocalDateTime.parse(cleaned, DateTimeFormatter.ofPattern(pattern)).atZone(ZoneOffset.UTC)
            } catch (e: DateTimeParseException) { }
        }
        // Blank or unparseable input gives null rather than throwing.
        return null
    }

    /** Returns category name from first category, or empty. */
    fun getCategory(): String {
        // Gives an empty string when categories is null or empty.
        return categories?.firstOrNull()?.value ?: ""
    }

    /**
     * Gets start time as epoch milliseconds (UTC), or null if parsing fails.
     */
    val startTimeMillis: Long?
        get() = parseEpgTimeToEpochMillis(start)

    /**
     * Gets stop time as epoch milliseconds (UTC), or null if parsing fails.
     */
    val stopTimeMillis: Long?
        get() = parseEpgTimeToEpochMillis(stop)

    /**
     * Gets start time as ZonedDateTime in UTC, or null if parsing fails.
     */
    fun getStartZonedDateTime(): ZonedDateTime? {
        return parseEpgTimeToZonedDateTime(start)
    }

    /**
     * Gets stop time as ZonedDateTime in UTC, or null if parsing fails.
     */
    fun getStopZonedDateTime(): ZonedDateTime? {
        return parseEpgTimeToZonedDateTime(stop)
    }

    /**
     * Checks if the programme is currently airing.
     */
    val isCurrentlyPlaying: Boolean get() {
        val currentTime = System.currentTimeMillis()
        val startTime = startTimeMillis
        val stopTime = stopTimeMillis
        // Start is inclusive and stop exclusive, so at the exact stop time the programme no longer
        // counts; an unparseable start or stop always gives false.
        return startTime != null && stopTime != null && currentTime >= startTime && currentTime < stopTime
    }
}
