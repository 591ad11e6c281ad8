/*
 * Maps a content's free-form type string to a ContentType and to a display label; both trim the
 * input first.
 */
package unnamed

/**
 * The kind of a VOD content from its `type`: series are kept apart from movies among the
 * favourites; the display name shows on result cards.
 */
object ContentTypeMapper {
    private val names = mapOf(
        "movie" to "电影", "series" to "电视剧", "tv" to "电视剧", "variety" to "综艺",
        "anime" to "动漫", "documentary" to "纪录片"
    )

    /**
     * Case and surrounding spaces are ignored, so " TV " gives SERIES; null, empty and any
     * unlisted type, "anime" among them, give MOVIES.
     */
    @JvmStatic
    fun fromType(type: String?): ContentType = when (type?.trim()?.lowercase()) {
        "series", "tv", "电视剧", "剧集" -> ContentType.SERIES
        else -> ContentType.MOVIES
    }

    /** The Chinese name of a known type code, the type itself when it is already a name, "其他" when there is none. */
    @JvmStatic
    fun getTypeDisplayName(type: String?): String {
        val t = type?.trim().orEmpty()
        if (t.isEmpty()) return "其他"
        return names[t.lowercase()] ?: t
    }
}
