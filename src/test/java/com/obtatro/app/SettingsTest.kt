/*
 * Runs SettingsActivity in a landscape 960x540 configuration. It checks tab switching, switch and
 * choice rows writing to the "settings" SharedPreferences, clearing caches through CacheDao, the
 * language dialog, the authorization tab and leaving the screen. Rows are reached through click:
 * it selects a tab, waits until the adapter holds that tab's list, finds the row, clicks it and
 * returns the row's texts, so tests compare the title and the value shown. prefs and component are
 * getters evaluated on each use. The component cast exposes the CacheDao and PreferencesManager
 * the app itself uses.
 */
package com.obtatro.app

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.ui.settings.SettingsActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.ActionItem
import unnamed.CacheDao
import unnamed.CacheEntity
import unnamed.ChoiceItem
import unnamed.SingletonComponentImpl
import unnamed.SwitchRow

@Config(qualifiers = "w960dp-h540dp-land")
class SettingsTest : AppTest() {
    private val prefs get() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * A getter rather than a stored value, so it is read from app each time it is used.
     */
    private val component get() = app.generatedComponent() as SingletonComponentImpl

    private fun open(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { settle(300) }

    /** Selects tab [tab] by clicking it, then the row titled [title] (or the action row); returns that row's texts. */
    private fun click(a: SettingsActivity, tab: Int, title: String): List<String> {
        a.findViewById<TvRecyclerView>(R.id.rvTabs).getChildAt(tab).performClick()
        // Searching before the tab's list is submitted would look through the previous tab's rows
        // and could match the wrong row or none.
        waitUntil { a.settingsAdapter.currentList == a.contentLists[tab] }
        // Any ActionItem matches whatever its title, so on a tab that has one, the first
        // ActionItem or titled row wins. The 清除缓存 click on tab 3 relies on this.
        val pos = a.settingsAdapter.currentList.indexOfFirst { it is ActionItem || (it as? SwitchRow)?.title == title || (it as? ChoiceItem)?.title == title }
        val rv = a.findViewById<TvRecyclerView>(R.id.rvSettings)
        rv.scrollToPosition(pos)
        settle(100)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        settle(200)
        // The holder is looked up again after the click, so the texts come from the view bound to
        // pos at that moment.
        return texts(rv.findViewHolderForAdapterPosition(pos)!!.itemView)
    }

    /**
     * Collects every TextView's text depth-first in child order. A title and value row gives
     * [title, value], and a leaf that is not a TextView must be a ViewGroup or the cast fails.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else (0 until (v as ViewGroup).childCount).flatMap { texts(v.getChildAt(it)) }

    @Test
    fun tabsSwitchTheRows() {
        val a = open()
        // Tab 0 is shown first. After tab 4 is clicked, its version row replaces the authorization
        // rows.
        assertTrue(visibleTexts(a).contains("授权码"))
        a.findViewById<TvRecyclerView>(R.id.rvTabs).getChildAt(4).performClick()
        waitUntil { visibleTexts(a).contains("版本") }
        assertEquals(4, a.tabAdapter.selected)
        assertTrue(visibleTexts(a).contains("1.4.0 (40)"))
        assertTrue("授权码" !in visibleTexts(a))
    }

    @Test
    fun switchRowsStoreAndShowTheirState() {
        val a = open()
        assertEquals(listOf("跨组换台", "开"), click(a, 2, "跨组换台"))
        assertTrue(prefs.getBoolean("live_cross_group", false))
        assertEquals("已开启跨组换台", ShadowToast.getTextOfLatestToast())
        // Verbose IJK logging is on before its key is first written, so the first press turns it off.
        assertEquals(listOf("直播IJK详细日志", "关"), click(a, 2, "直播IJK详细日志"))
        // The default of true proves that false was actually written.
        assertEquals(false, prefs.getBoolean("live_ijk_verbose_log", true))
    }

    @Test
    fun zapDelaySwitchTurnsOnWithItsDelayAndOff() {
        val a = open()
        assertEquals(listOf("硬解换台释放等待", "开"), click(a, 2, "硬解换台释放等待"))
        // Turning the switch on stores 500 ms. Turning it off stores 0, read here with default -1
        // so that a missing key would fail.
        assertEquals(500, prefs.getInt("live_hw_codec_zap_delay_ms", 0))
        assertEquals(listOf("硬解换台释放等待", "关"), click(a, 2, "硬解换台释放等待"))
        assertEquals(0, prefs.getInt("live_hw_codec_zap_delay_ms", -1))
    }

    @Test
    fun choiceRowsCycleTheirValues() {
        val a = open()
        assertEquals(listOf("画面设置", "全屏"), click(a, 1, "画面设置"))
        assertEquals(listOf("解码设置", "软解"), click(a, 1, "解码设置"))
        prefs.edit().putInt("volume_boost", 9).commit()
        assertEquals(listOf("音量增强", "关闭"), click(a, 1, "音量增强"))
        // A stored value outside the cycle counts as its start.
        prefs.edit().putInt("live_connect_timeout", 12).commit()
        assertEquals(listOf("连接超时", "10秒"), click(a, 2, "连接超时"))
        assertEquals(listOf("频道顺序", "反序"), click(a, 2, "频道顺序"))
        // Each choice the clicks reached is also persisted under its own key.
        assertEquals("fullscreen", prefs.getString("picture_mode", null))
        assertTrue(prefs.getBoolean("player_software_decode", false))
        assertTrue(prefs.getBoolean("live_channel_reverse", false))
    }

    @Test
    fun clearCacheEmptiesLiveEpgAndVodCaches() {
        val dao = component.cacheDaoProvider.get() as CacheDao
        // The start-up fetch of the live categories fills the memory cache and the stored copy first.
        waitUntil { runBlocking { dao.getByKey("live_categories") } != null }
        runBlocking {
            // vod_progress_1_1 is added with the other keys but must survive the clearing.
            listOf("live_cat_1", "epg_http://x/e.xml", "vod_categories", "vod_progress_1_1")
                .forEach { dao.upsert(CacheEntity(it, "v")) }
        }
        val a = open()
        click(a, 3, "清除缓存")
        waitUntil { ShadowToast.getTextOfLatestToast() == "缓存已清除" }
        runBlocking {
            for (key in listOf("live_categories", "live_cat_1", "epg_http://x/e.xml", "vod_categories")) {
                assertNull(key, dao.getByKey(key))
            }
            assertEquals("v", dao.getByKey("vod_progress_1_1")?.value)
            // The log is cleared first, so a request recorded here shows that the memory copy of
            // live_categories was dropped too, not just the stored one.
            StandInServer.requests.clear()
            app.liveRepository.getLiveCategories()
        }
        assertTrue(StandInServer.requests.any { it.path == "live/categories.xml" })
    }

    @Test
    fun languageDialogStoresTheChoice() {
        // The stored value starts at en, so choosing 跟随系统 produces a visible change to system.
        prefs.edit().putString("app_language", "en").commit()
        val a = open()
        // "跟随系统" keeps the screen, whose row shows the new choice; zh and en recreate it.
        assertEquals(listOf("多语言", "跟随系统"), choose(a, 0))
        assertEquals("system", prefs.getString("app_language", null))
        // Choosing zh recreates the screen, so only the stored value and the old activity's
        // destruction are checked.
        choose(a, 1)
        assertEquals("zh", prefs.getString("app_language", null))
        assertTrue(a.isDestroyed)
    }

    private fun choose(a: SettingsActivity, which: Int): List<String> {
        click(a, 3, "多语言")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The position and the id are both which, as they would be for a plain list item.
        dialog.listView.performItemClick(null, which, which.toLong())
        settle(200)
        assertTrue(!dialog.isShowing)
        // On tab 3 the second row is 多语言, whose texts show the chosen value.
        return texts(a.findViewById<TvRecyclerView>(R.id.rvSettings).getChildAt(1))
    }

    @Test
    fun authorizationTabShowsStoredValues() {
        val pm = component.preferencesManagerProvider.get() as PreferencesManager
        pm.setAuthCode("CODE-42")
        pm.setSerialNumber("SN-7")
        // Ten days plus an hour, so time passing during the test cannot drop the remaining count
        // below 10.
        pm.setAuthExpireAt(System.currentTimeMillis() + 10 * 86_400_000L + 3_600_000L)
        val a = open()
        waitUntil { visibleTexts(a).contains("CODE-42") }
        assertTrue(visibleTexts(a).contains("SN-7"))
        assertTrue(visibleTexts(a).any { it.endsWith("（剩余10天）") })
    }

    @Test
    fun backButtonAndBackKeyFinish() {
        val a = open()
        a.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(a.isFinishing)
        val b = open()
        // Only ACTION_DOWN is sent, so the screen finishes on key down without waiting for the key
        // to be released.
        b.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(b.isFinishing)
    }
}
