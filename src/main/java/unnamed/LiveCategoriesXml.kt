/*
 * Turns a pull parser over the live list XML into categories and their channels in one pass. Each
 * category start tag opens a fresh channel list and passes it into the new category. Every later
 * channel tag is added to that list until the next category starts.
 */
package unnamed

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.live.ChannelsWrapper
import com.obtatro.app.data.model.live.LiveCategory
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * The live list format, used both for the category list and for a category's channels:
 * ```
 * <categories>
 *   <category id="1" name="…" xmlUrl="live/1.xml" hasPassword="false" password="">
 *     <channel id="101" channelId="101" name="…" logo="…" url="http://…" epgUrl="epg/….xml" key=""/>
 *   </category>
 * </categories>
 * ```
 * Unknown elements are skipped; a missing number is 0.
 */
object LiveCategoriesXml {
    @JvmStatic
    @Throws(XmlPullParserException::class, IOException::class)
    fun parseCategories(parser: XmlPullParser): List<LiveCategory> {
        val categories = ArrayList<LiveCategory>()
        var current: LiveCategory? = null
        var channels = ArrayList<Channel>()
        // Starts from wherever the parser stands, so the caller may pass it before or at the first
        // tag; parse and read failures propagate to the caller.
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "category") {
                channels = ArrayList()
                // Optional text that is empty becomes null, and hasPassword is true only for
                // "true" in any letter case, with a missing attribute meaning false.
                current = LiveCategory(
                    id = parser.long("id"),
                    name = parser.attr("name").orEmpty(),
                    xmlUrl = parser.attr("xmlUrl")?.ifEmpty { null },
                    hasPassword = parser.attr("hasPassword").toBoolean(),
                    password = parser.attr("password")?.ifEmpty { null },
                    channelsWrapper = ChannelsWrapper(channels)
                )
                categories.add(current)
            } else if (event == XmlPullParser.START_TAG && parser.name == "channel" && current != null) {
                channels.add(
                    Channel(
                        id = parser.long("id"),
                        channelId = parser.long("channelId"),
                        name = parser.attr("name").orEmpty(),
                        logo = parser.attr("logo")?.ifEmpty { null },
                        url = parser.attr("url").orEmpty(),
                        epgUrl = parser.attr("epgUrl")?.ifEmpty { null },
                        key = parser.attr("key")?.ifEmpty { null }
                    )
                )
            }
            event = parser.next()
        }
        return categories
    }

    private fun XmlPullParser.attr(name: String): String? = getAttributeValue(null, name)

    /**
     * Trims before parsing, so " 12 " gives 12, while "abc" or a value beyond the Long range gives
     * 0.
     */
    private fun XmlPullParser.long(name: String): Long = attr(name)?.trim()?.toLongOrNull() ?: 0L
}
