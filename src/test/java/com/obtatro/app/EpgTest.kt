/*
 * Exercises the programme guide three ways. It goes through LiveActivity's guide panel and
 * on-screen lines, and through EpgRepository's download, channel matching and cache called
 * directly. It also runs EpgXmlParser on a hand-fed parser. Guides are XMLTV files served as
 * StandInServer overrides, timed from the test's start so one programme is current and the next
 * follows. Each test first waits out the start-up jobs, and repository calls run inside
 * runBlocking.
 */
package com.obtatro.app

import android.database.sqlite.SQLiteDatabase
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.repository.EpgRepository
import com.obtatro.app.ui.live.LiveActivity
import java.io.StringReader
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParserFactory
import standin.StandInServer
import unnamed.EpgXmlParser

@Config(shadows = [PlayerSurfaceShadow::class])
class EpgTest : AppTest() {
    /**
     * JUnit makes a new instance per test, so now is fixed for each test and "now - 30 min to now
     * + 30 min" stays current throughout.
     */
    private val now = System.currentTimeMillis()
    private val min = 60_000L
    /**
     * Formats XMLTV times in UTC: epoch 0 becomes "19700101000000 +0000".
     */
    private val time = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)

    /** An XMLTV file of (channel, title, start, stop) programmes. */
    private fun guide(vararg p: List<Any>) = "<tv>" + p.joinToString("") { (ch, title, start, stop) ->
        "<programme start=\"${time.format(Instant.ofEpochMilli(start as Long))}\" " +
            "stop=\"${time.format(Instant.ofEpochMilli(stop as Long))}\" channel=\"$ch\"><title>$title</title></programme>"
    } + "</tv>"

    @Before
    fun setUp() {
        StandInServer.reset()
        // The start-up job that clears the caches must not empty a guide a test has just loaded.
        waitForStartUp()
    }

    private fun openLive(): LiveActivity {
        val activity = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        // CCTV-1 is the first channel played; settle then lets its guide request and drawing
        // finish.
        waitUntil { activity.currentChannel?.name == "CCTV-1" }
        settle()
        // The lists hide 8 s (by the looper's clock) after the start; LEFT on the player shows them again.
        if (!activity.areListsVisible) press(activity.window, KeyEvent.KEYCODE_DPAD_LEFT)
        // The channel list holds focus here, the state from which RIGHT opens the guide panel.
        waitUntil { activity.binding.channelList.hasFocus() }
        return activity
    }

    /**
     * Reads only the bound rows, in child order, which can be fewer than the adapter's items.
     */
    private fun epgTitles(activity: LiveActivity): List<String> = activity.binding.epgList.let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvEpgTitle).text.toString() }
    }

    @Test
    fun rightOpensTheChannelsProgrammesWithCurrentAndNextAndLeftClosesThem() {
        // Two programmes for channel 101, current and next, plus one for 999 that must not appear;
        // CCTV-1 loads this file.
        StandInServer.overrides["epg/cctv1.xml"] = guide(
            listOf("101", "早间新闻", now - 30 * min, now + 30 * min),
            listOf("999", "别台节目", now - 30 * min, now + 30 * min),
            listOf("101", "午间剧场", now + 30 * min, now + 90 * min),
        )
        val activity = openLive()
        val b = activity.binding
        waitUntil { b.tvOsdNext.text.isNotEmpty() }
        assertTrue(b.tvOsdCurrent.text.startsWith("正在播放：早间新闻"))
        assertTrue(b.tvOsdNext.text.startsWith("下一节目：午间剧场"))
        waitUntil { visibleTexts(activity).contains("CCTV-1 · 早间新闻") }

        press(activity.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitUntil { epgTitles(activity).isNotEmpty() }
        assertEquals(View.VISIBLE, b.epgPanel.visibility)
        assertEquals(listOf("早间新闻", "午间剧场"), epgTitles(activity))
        assertTrue(b.epgList.hasFocus())

        press(activity.window, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(View.GONE, b.epgPanel.visibility)
        assertTrue(b.channelList.hasFocus())
    }

    @Test
    fun programmesMatchTheChannelByIdThenByNameElseTheWholeFileIsShown() = runBlocking {
        // The first programme is keyed by the number 101 and the other two by the display name
        // 湖南卫视, one entry for each matching rule.
        StandInServer.overrides["epg/all.xml"] = guide(
            listOf("101", "新闻联播", now - 30 * min, now + 30 * min),
            listOf("湖南卫视", "快乐大本营", now - 30 * min, now + 30 * min),
            listOf("湖南卫视", "天天向上", now + 30 * min, now + 60 * min),
        )
        val repo = app.epgRepository
        // All channels share epg/all.xml and differ only in id and name, so the answers depend on
        // matching alone.
        fun channel(id: Long, name: String) = Channel(id = id, channelId = id, name = name, epgUrl = "epg/all.xml")
        val byId = channel(101, "CCTV-1")
        assertTrue(repo.downloadEpgForChannel(byId).isSuccess)
        // Id 101 matches, so the programmes matched by name are not added to it.
        assertEquals(listOf("新闻联播"), repo.getCachedProgramsForChannel(byId).map { it.title })
        // Id 201 matches nothing, so the name picks the two entries whose channel attribute is
        // 湖南卫视.
        assertEquals(listOf("快乐大本营", "天天向上"), repo.getCachedProgramsForChannel(channel(201, "湖南卫视")).map { it.title })
        assertEquals(3, repo.getCachedProgramsForChannel(channel(301, "东方卫视")).size)

        // 快乐大本营 spans now and 天天向上 starts when it ends, giving current and next.
        val hunan = repo.fetchCurrentAndNextForChannel(channel(201, "湖南卫视"))
        assertEquals("快乐大本营" to "天天向上", hunan.current?.title to hunan.next?.title)

        // Opens the cache database read-only to check that the raw file was stored under "epg_"
        // plus the full URL, base and path together.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("obtatro_cache.db").path, null, SQLiteDatabase.OPEN_READONLY)
        db.rawQuery("SELECT value FROM cache WHERE `key` = ?", arrayOf("epg_${StandInServer.baseUrl}epg/all.xml")).use {
            assertTrue(it.moveToFirst() && it.getString(0).contains("天天向上"))
        }
        db.close()
    }

    @Test
    fun aGuideOlderThanADayIsFetchedAgainAndEachChannelWaitingOnItGetsItsOwnAnswer() = runBlocking {
        val repo = app.epgRepository
        fun channel(id: Long, name: String) = Channel(id = id, channelId = id, name = name, epgUrl = "epg/all.xml")
        val (cctv1, cctv2) = channel(101, "CCTV-1") to channel(102, "CCTV-2")
        StandInServer.overrides["epg/all.xml"] = guide(listOf("101", "昨日新闻", now - 30 * min, now + 30 * min))
        repo.downloadEpgForChannel(cctv1)
        assertEquals(listOf("昨日新闻"), repo.getCachedProgramsForChannel(cctv1).map { it.title })
        // A day and more passes since the fetch.
        (EpgRepository::class.java.getDeclaredField("epgCache").apply { isAccessible = true }.get(repo) as Map<*, *>).values.forEach {
            // Backdates fetchedAtMillis of every in-memory entry to 25 hours ago; both this field
            // and epgCache are private, hence reflection.
            it!!.javaClass.getDeclaredField("fetchedAtMillis").apply { isAccessible = true }.setLong(it, now - 25 * 60 * min)
        }
        StandInServer.overrides["epg/all.xml"] = guide(
            listOf("101", "今日新闻", now - 30 * min, now + 30 * min),
            listOf("102", "今日剧场", now - 30 * min, now + 30 * min),
        )
        // The stale entry yields nothing. The file now holds 今日新闻, yet it doesn't appear, so this
        // lookup did not download.
        assertEquals(emptyList<String>(), repo.getCachedProgramsForChannel(cctv1).map { it.title })
        // Two channels of one guide ask at once: the second waits on the first's download.
        val answered = java.util.concurrent.ConcurrentHashMap<String, String>()
        // Both downloads start without waiting. Each callback records the channel asked and the
        // channel named in its answer, so a swapped answer would show as a mismatched pair.
        listOf(cctv1, cctv2).forEach { asked -> repo.downloadEpgForChannel(asked) { answered[asked.name] = it.name } }
        waitUntil { answered.size == 2 }
        assertEquals(mapOf("CCTV-1" to "CCTV-1", "CCTV-2" to "CCTV-2"), answered)
        assertEquals(listOf("今日新闻"), repo.getCachedProgramsForChannel(cctv1).map { it.title })
    }

    @Test
    fun aGuideCutShortKeepsTheOneFetchedBefore() = runBlocking {
        val cctv1 = Channel(id = 101, channelId = 101, name = "CCTV-1", epgUrl = "epg/all.xml")
        val whole = guide(listOf("101", "新闻联播", now - 30 * min, now + 30 * min))
        StandInServer.overrides["epg/all.xml"] = whole
        app.epgRepository.downloadEpgForChannel(cctv1)
        // Cuts the file before the first " channel=", leaving an unfinished <programme> tag;
        // downloading that leaves the earlier guide in place.
        StandInServer.overrides["epg/all.xml"] = whole.take(whole.indexOf(" channel="))
        app.epgRepository.downloadEpgForChannel(cctv1)
        assertEquals(listOf("新闻联播"), app.epgRepository.getCachedProgramsForChannel(cctv1).map { it.title })
    }

    @Test
    fun channelsThatFollowOneAnotherWithoutWhitespaceAllGetTheirNames() {
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        // Two <channel> elements sit back to back with no whitespace between them. The body of
        // guide() follows without its own "<tv>", so there is one root.
        parser.setInput(StringReader("<tv><channel id=\"1\"><display-name>CCTV-1</display-name></channel>" +
            "<channel id=\"2\"><display-name>CCTV-2</display-name></channel>" + guide(listOf("2", "新闻", now, now + min)).removePrefix("<tv>")))
        var names = emptyMap<String, String>()
        // toMap copies the names seen so far, and the test keeps the last copy the parser passes.
        EpgXmlParser.parseCurrentNext(parser) { _, seen -> names = seen.toMap(); true }
        assertEquals(mapOf("1" to "CCTV-1", "2" to "CCTV-2"), names)
    }

    private fun epgRequests() = StandInServer.requests.count { it.path == "epg/cctv1.xml" }

    @Test
    fun aFailedDownloadLeavesAnEmptyListAndWaitsBeforeAskingAgain() {
        StandInServer.failing += "epg/cctv1.xml"
        val activity = openLive()
        press(activity.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitUntil { epgRequests() > 0 }
        settle()
        // The panel still opens, with no rows, no current line and no current programme.
        assertEquals(View.VISIBLE, activity.binding.epgPanel.visibility)
        assertEquals(0, activity.binding.epgList.adapter!!.itemCount)
        assertEquals("", activity.binding.tvOsdCurrent.text.toString())
        assertNull(activity.viewModel.getCurrentProgram(activity.currentChannel!!))

        // The failure holds the URL back: a new try asks the server nothing, even once it answers.
        StandInServer.failing.clear()
        // The count is taken after clearing failing; an unchanged count after the next download
        // means no request was made.
        val asked = epgRequests()
        runBlocking { app.epgRepository.downloadEpgForChannel(activity.currentChannel!!) }
        assertEquals(asked, epgRequests())
        assertTrue(app.epgRepository.getCachedProgramsForChannel(activity.currentChannel!!).isEmpty())
    }
}
