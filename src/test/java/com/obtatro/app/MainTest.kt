/*
 * Runs MainActivity, VodWallActivity and AuthActivity under Robolectric against StandInServer. It
 * checks the navigation cards, the screen each card starts, the locked category's password dialog,
 * the notice marquee, exiting with back pressed twice, and the live-data preload. The server is
 * reset before every test, so failing paths, overrides and recorded requests never carry over. The
 * helpers openMain, card and notice each wait for an asynchronous result (adapter items, a view
 * holder, a LiveData value) before returning, so the assertions read settled state. The preload
 * tests build AuthActivity through authScreen, which sets network capabilities before the activity
 * exists.
 */
package com.obtatro.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.ui.auth.AuthActivity
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.main.MainActivity
import com.obtatro.app.ui.main.MainViewModel
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.VodWallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.MovieWallFragment

class MainTest : AppTest() {

    /**
     * Tests add to StandInServer.failing, set overrides and read the request log, so all of these
     * must start empty for each test.
     */
    @Before
    fun resetServer() = StandInServer.reset()

    /**
     * setup() takes the activity to resumed, but the cards arrive asynchronously, so callers may
     * index currentList only after this wait.
     */
    private fun openMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.navigationAdapter.currentList.isNotEmpty() }
        return activity
    }

    /** The card at [position], scrolled into the row. */
    private fun card(activity: MainActivity, position: Int): View {
        // A card outside the visible row has no view holder until it is scrolled in; without the
        // scroll and the wait, findViewHolderForAdapterPosition would return null for a far
        // position such as 5.
        val rv = activity.findViewById<RecyclerView>(R.id.rvNavigation)
        rv.scrollToPosition(position)
        waitUntil { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun notice(activity: MainActivity): String {
        // ViewModelProvider(activity) hands back the MainViewModel instance the activity already
        // uses, so this noticeText is the LiveData that the activity fills.
        val text = ViewModelProvider(activity)[MainViewModel::class.java].noticeText
        waitUntil { text.value != null }
        return text.value!!
    }

    @Test
    fun cardsAreLiveTheServersVodCategoriesFavouritesAndSettings() {
        val activity = openMain()
        // The ids pair with the names asserted below: -1 is 直播, 1 to 3 are the server's
        // categories, -2 is 收藏 and -3 is 设置.
        assertEquals(listOf(-1L, 1L, 2L, 3L, -2L, -3L), activity.navigationAdapter.currentList.map { it.id })
        val cards = (0 until 6).map { position ->
            val card = card(activity, position)
            card.findViewById<TextView>(R.id.tvName).text.toString() to (card.findViewById<View>(R.id.ivLocked).visibility == View.VISIBLE)
        }
        // Only the category with a password ("综艺") shows the lock.
        assertEquals(listOf("直播" to false, "电影" to false, "电视剧" to false, "综艺" to true, "收藏" to false, "设置" to false), cards)
    }

    @Test
    fun aCardClickOpensItsScreen() {
        val activity = openMain()
        // nextStartedActivity removes the intent it returns, so each entry is the intent of that
        // one click only.
        val opened = (0 until 6).map {
            card(activity, it).performClick()
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(
            listOf(LiveActivity::class, VodWallActivity::class, VodWallActivity::class, VodWallActivity::class,
                FavoriteActivity::class, SettingsActivity::class).map { it.java.name },
            opened.map { it.component!!.className })
        // Position 2 holds category id 2, so the wall receives both its id and its name as extras.
        assertEquals(2L, opened[2].getLongExtra("category_id", 0))
        assertEquals("电视剧", opened[2].getStringExtra("category_name"))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun theLockedCardAsksForItsPasswordBeforeItsWallShowsTheContents() {
        onTv()
        val main = openMain()
        // RIGHT x3 from 直播 to 综艺, the card with the lock.
        press(main.window, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        // Robolectric records the started intent but does not launch it, so the wall is built from
        // the intent that the centre press produced.
        val wall = Robolectric.buildActivity(VodWallActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val content = wall.supportFragmentManager.findFragmentByTag("vod_content") as MovieWallFragment
        // Used twice, because after a wrong code the wall asks again with a new dialog.
        fun answer(vararg digits: Int) {
            waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Clearing the record makes the next wait match only the dialog shown after this
            // answer, not this one, which may still report as showing.
            ShadowDialog.reset()
            // The digits go into the field; DOWN reaches the buttons (Cancel), RIGHT the OK button.
            press(dialog.window!!, *digits, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        }
        answer(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4)
        // Code 1234 is refused: a toast appears and the wall stays empty. Code 8888 then loads the
        // one title.
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(content.movieAdapter.getItems().isEmpty())
        answer(KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_8)
        waitUntil { content.movieAdapter.getItems().map { it.name } == listOf("奔跑吧") }
    }

    @Test
    fun noticesAreJoinedIntoTheMarquee() {
        // The three notices are joined in order with "|" between them.
        assertEquals("欢迎使用 OBTATRO|直播公告：节目时间调整|点播公告：本周新片上线", notice(openMain()))
    }

    @Test
    fun theMarqueeShowsTheDefaultTextWhenThereAreNoNotices() {
        // A failed request is not cached, so the second screen asks again and gets an empty list.
        StandInServer.failing += "notices"
        // Both a failed request and an empty list must give the same default text, and that text
        // starts with the asserted prefix.
        val failed = notice(openMain())
        StandInServer.failing.clear()
        StandInServer.overrides["notices.json"] = "[]"
        val empty = notice(openMain())
        assertTrue(failed.startsWith("本软件仅供学习交流使用"))
        assertEquals(failed, empty)
    }

    @Test
    fun backTwiceWithinTwoSecondsFinishes() {
        val activity = openMain()
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        // A press more than 2 s after the last one only asks again.
        activity.lastBackPressTime -= 2_500
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // This press comes within 2 s of the previous one, so the activity finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * preloadLiveData runs only after an authorization success, and the licence stand-in refuses
     * every code, so the test calls it on the authorization screen directly.
     */
    private fun authScreen(online: Boolean): AuthActivity {
        // The active network gets capabilities with or without NET_CAPABILITY_INTERNET before
        // AuthActivity is built, so the activity sees that connectivity from its creation.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return Robolectric.buildActivity(AuthActivity::class.java).setup().get()
    }

    @Test
    fun thePreloadLoadsEveryCategorysChannelsWithProgressThenOpensTheMainScreen() {
        val activity = authScreen(online = true)
        activity.preloadLiveData()
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Sorting removes any dependence on the order the loads finish in; categories 1 to 5 must
        // each be requested exactly once.
        assertEquals((1..5).map { "live/cat_$it.xml" }, StandInServer.requests.map { it.path }.filter { it.startsWith("live/cat_") }.sorted())
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("加载完成", activity.findViewById<TextView>(R.id.tvDownloadStatus).text.toString())
    }

    @Test
    fun thePreloadStopsOffline() {
        val activity = authScreen(online = false)
        activity.preloadLiveData()
        // Offline, the preload shows the error, requests no category and starts no screen.
        settle(500)
        assertEquals("网络不可用，请检查网络连接", activity.findViewById<TextView>(R.id.tvError).text.toString())
        assertFalse(StandInServer.requests.any { it.path.startsWith("live/cat_") })
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
