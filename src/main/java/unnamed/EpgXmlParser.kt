/*
 * Pulls programmes and channels out of an XMLTV document with a pull parser, in two modes:
 * parseCurrentNext finds the first programme airing now and the first one starting later, stopping
 * once it has both, while parseStream and parseProgrammes collect every programme overlapping a
 * time window. On each programme start tag the attributes are read first, so a timestamp-only
 * EpgProgramme decides whether parseProgramme reads the element or skipElement passes over it. The
 * element readers expect the parser on a start tag and leave it on the matching end tag, so each
 * caller's next() lands on the event after that element.
 */
package unnamed

import com.obtatro.app.data.model.epg.EpgCategory
import com.obtatro.app.data.model.epg.EpgChannel
import com.obtatro.app.data.model.epg.EpgCurrentNextResult
import com.obtatro.app.data.model.epg.EpgIcon
import com.obtatro.app.data.model.epg.EpgProgramme

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 轻量级 EPG XMLTV 解析器，基于 XmlPullParser 实现
 */
object EpgXmlParser {
    
    /**
     * 读取 programme 标签的 start、stop、channel 属性
     */
    fun readProgrammeAttributes(parser: XmlPullParser): Triple<String, String, String> {
        // Attribute names match exactly and case-sensitively, unlike the tag names elsewhere. A
        // missing attribute or null value stays an empty string, and a repeated name keeps its
        // last value. The parser is not moved.
        var start = ""
        var stop = ""
        var channelId = ""
        for (i in 0 until parser.attributeCount) {
            when (parser.getAttributeName(i)) {
                "start" -> start = parser.getAttributeValue(i) ?: ""
                "stop" -> stop = parser.getAttributeValue(i) ?: ""
                "channel" -> channelId = parser.getAttributeValue(i) ?: ""
            }
        }
        return Triple(start, stop, channelId)
    }
    
    /**
     * 解析 XMLTV 数据，筛选当前和下一个节目
     * 
     * @param parser 已设置输入的 XmlPullParser
     * @param filter 节目过滤函数，参数为仅含时间和频道的节目及频道名称表
     * @return EpgCurrentNextResult 当前和下一个节目
     */
    fun parseCurrentNext(
        parser: XmlPullParser,
        filter: (EpgProgramme, Map<String, String>) -> Boolean
    ): EpgCurrentNextResult {
        var currentProgramme: EpgProgramme? = null
        var nextProgramme: EpgProgramme? = null
        // Filled only from channel elements already passed, so the filter sees names only for
        // channels listed before the programme it is judging.
        val channelNames = mutableMapOf<String, String>()
        
        // Read once, so every later-than-now test in this scan uses the same instant.
        val now = System.currentTimeMillis()
        
        var eventType = parser.eventType
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when {
                        parser.name.equals("channel", ignoreCase = true) -> {
                            // 提取频道 ID 和显示名称
                            val channel = parseChannel(parser)
                            // The emptiness test runs on untrimmed values while the map stores
                            // trimmed ones; a repeated id keeps the name from its last channel.
                            if (channel.id.isNotEmpty() && channel.displayName.isNotEmpty()) {
                                channelNames[channel.id.trim()] = channel.displayName.trim()
                            }
                        }
                        parser.name.equals("programme", ignoreCase = true) -> {
                            // 提取节目时间戳和频道 ID
                            val (start, stop, channelId) = readProgrammeAttributes(parser)
                            
                            // 节目过滤
                            if (!filter(EpgProgramme(start, stop, channelId, "", "", null), channelNames)) {
                                // skipElement leaves the parser on this programme's end tag.
                                // Resuming the loop with that event instead of calling next()
                                // below lets the loop stop if skipping reached the end of the
                                // document.
                                skipElement(parser)
                                eventType = parser.eventType
                                continue
                            }
                            
                            // 解析节目
                            val programme = parseProgramme(parser, start, stop, channelId)
                            
                            // 判断是当前还是下一个
                            if (currentProgramme == null && programme.isCurrentlyPlaying) {
                                currentProgramme = programme
                            }
                            // The next programme is the first in document order that starts after
                            // now, not the earliest such start. It can be on any channel the
                            // filter passes, and a programme whose start gives no timestamp never
                            // qualifies.
                            val startMillis = programme.startTimeMillis
                            if (startMillis != null && 
                                startMillis > now &&
                                nextProgramme == null) {
                                nextProgramme = programme
                            }
                            
                            // 找到当前+下一个后提前终止
                            if (currentProgramme != null && nextProgramme != null) {
                                // The rest of the stream is left unread; a missing slot in the
                                // final result stays null.
                                return EpgCurrentNextResult(currentProgramme, nextProgramme)
                            }
                        }
                    }
                }
            }
            eventType = parser.next()
        }
        
        return EpgCurrentNextResult(currentProgramme, nextProgramme)
    }
    
    /**
     * 解析节目元素
     */
    fun parseProgramme(
        parser: XmlPullParser,
        start: String,
        stop: String,
        channelId: String
    ): EpgProgramme {
        // A repeated title or desc overwrites the earlier one; categories keep document order,
        // drop empty values, and become null when none remain.
        var title = ""
        var description = ""
        val categories = mutableListOf<EpgCategory>()
        
        var depth = 1  // 当前 programme 标签深度
        
        // Expects the parser on the programme start tag. Example:
        // <programme><sub-title>x</sub-title></programme> takes depth 1, 2, 1, 0, ending on the
        // programme's end tag.
        var eventType = parser.next()
        while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // title、desc、category 由 parseText 读到其结束标签，不计入深度
                    when {
                        parser.name.equals("title", ignoreCase = true) -> {
                            title = parseText(parser).trim()
                        }
                        parser.name.equals("desc", ignoreCase = true) -> {
                            description = parseText(parser).trim()
                        }
                        parser.name.equals("category", ignoreCase = true) -> {
                            val category = parseText(parser).trim()
                            if (category.isNotEmpty()) {
                                categories.add(EpgCategory(category))
                            }
                        }
                        else -> depth++
                    }
                }
                XmlPullParser.END_TAG -> {
                    depth--
                }
            }
            // Stays on the programme's own end tag, so the caller's next() reaches the element after it.
            if (depth > 0) eventType = parser.next()
        }
        
        return EpgProgramme(
            start,
            stop,
            channelId,
            title,
            description,
            categories.ifEmpty { null }
        )
    }
    
    /**
     * 解析频道元素（显示名称和图标子标签）
     */
    private fun parseChannel(parser: XmlPullParser): EpgChannel {
        // Expects the parser on the channel start tag; the id comes from the no-namespace id
        // attribute and is empty when absent.
        val id = parser.getAttributeValue(null, "id") ?: ""
        var displayName = ""
        val icons = ArrayList<EpgIcon>()
        var depth = 1
        var eventType = parser.next()
        
        while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // display-name 和 icon 由 parseText 读到其结束标签，不计入深度
                    if (parser.name.equals("display-name", ignoreCase = true)) {
                        // A channel with several display-name elements keeps only the last.
                        displayName = parseText(parser).trim()
                    } else if (parser.name.equals("icon", ignoreCase = true)) {
                        // 读取 icon 标签获取频道图标
                        val src = parser.getAttributeValue(null, "src") ?: ""
                        if (src.isNotEmpty()) {
                            icons.add(EpgIcon(src))
                        }
                        // Called only to move the parser to the icon's end tag; any text inside
                        // the icon is discarded.
                        parseText(parser)
                    } else {
                        depth++
                    }
                }
                XmlPullParser.END_TAG -> {
                    depth--
                }
            }
            // Stays on the channel's own end tag, so the caller's next() reaches the element after it.
            if (depth > 0) eventType = parser.next()
        }
        
        return EpgChannel(id, displayName, icons.ifEmpty { null })
    }
    
    /**
     * 解析文本内容
     */
    fun parseText(parser: XmlPullParser): String {
        // Expects the parser on an element's start tag and gathers all text beneath it, nested
        // children included, stopping on that element's end tag. Example: <desc>a <b>b</b>
        // c</desc> yields "a b c".
        try {
            val sb = StringBuilder()
            var depth = 0
            var eventType = parser.next()
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> depth++
                    XmlPullParser.END_TAG -> {
                        if (depth == 0) break
                        depth--
                    }
                    XmlPullParser.TEXT, XmlPullParser.CDSECT, XmlPullParser.ENTITY_REF -> {
                        sb.append(parser.text)
                    }
                }
                eventType = parser.next()
            }
            
            return sb.toString().trim()
        } catch (e: Exception) {
            // 出错时跳到当前元素的结束标签
            try {
                // Any exception above, malformed XML included, ends here: the parser is advanced
                // to the next end tag, counting depth afresh from the point of failure. The result
                // is empty and a second failure is swallowed.
                var depth = 0
                while (true) {
                    when (parser.next()) {
                        XmlPullParser.END_DOCUMENT -> return ""
                        XmlPullParser.START_TAG -> depth++
                        XmlPullParser.END_TAG -> {
                            if (depth == 0) return ""
                            depth--
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return ""
        }
    }
    
    /**
     * 跳过当前元素
     */
    fun skipElement(parser: XmlPullParser) {
        // Expects the parser on the element's start tag and stops on its matching end tag, or at
        // the end of the document if that comes first.
        var depth = 1
        var eventType = parser.eventType
        
        while (depth > 0 && eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next()
            when (eventType) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }
    
    /**
     * 解析完整 XMLTV 流
     */
    fun parseStream(
        inputStream: InputStream,
        timeStart: Long,
        timeEnd: Long
    ): List<EpgProgramme> {
        try {
            // XmlPullParserFactory.newInstance can also throw XmlPullParserException, which the
            // catch below wraps in the same way.
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // The stream is always decoded as UTF-8. Parse and IO errors propagate like any other,
            // so a guide cut short is a failed download and not an empty guide stored over the last.
            parser.setInput(inputStream, "UTF-8")
            
            return parseProgrammes(parser, timeStart, timeEnd)
        } catch (e: XmlPullParserException) {
            // XML 解析错误，交给调用方; IO errors pass through as they are
            throw IOException("EPG parse failed", e)
        }
    }
    
    /**
     * 解析指定时间范围内的节目
     */
    fun parseProgrammes(
        parser: XmlPullParser,
        timeStart: Long,
        timeEnd: Long
    ): ArrayList<EpgProgramme> {
        // Keeps programmes whose span overlaps [timeStart, timeEnd): start before timeEnd and stop
        // after timeStart. Both bounds are compared directly with startTimeMillis and
        // stopTimeMillis.
        val programmes = ArrayList<EpgProgramme>()
        
        var eventType = parser.eventType
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (parser.name.equals("programme", ignoreCase = true)) {
                        val (start, stop, channelId) = readProgrammeAttributes(parser)
                        
                        // 仅用于计算时间戳的节目
                        val programme = EpgProgramme(start, stop, channelId, "", "", null)
                        
                        // 只解析指定时间范围内的节目
                        val startMillis = programme.startTimeMillis
                        // A start that gives no timestamp skips the whole programme, as in
                        // parseCurrentNext.
                        if (startMillis == null) {
                            skipElement(parser)
                            eventType = parser.eventType
                            continue
                        }
                        
                        // Ends the whole scan at the first programme starting after timeEnd, so it
                        // relies on programmes appearing in start order; later entries are never
                        // read.
                        if (startMillis > timeEnd) return programmes  // 超过时间范围，终止
                        
                        val stopMillis = programme.stopTimeMillis
                        // Example with a window of 1000 to 2000: 900 to 1100 and 1900 to 2000 are
                        // kept, 500 to 1000 is skipped, and 2000 to 2100 is skipped while scanning
                        // continues. A missing stop always skips.
                        if (stopMillis == null || startMillis >= timeEnd || stopMillis <= timeStart) {
                            skipElement(parser)
                            eventType = parser.eventType
                            continue
                        }
                        
                        // 解析节目详情
                        val detailedProgramme = parseProgramme(parser, start, stop, channelId)
                        programmes.add(detailedProgramme)
                    }
                }
            }
            // Channel and other elements are stepped through event by event, so only programme
            // start tags are acted on.
            eventType = parser.next()
        }
        
        return programmes
    }
}
