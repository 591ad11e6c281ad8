/*
 * Drives VodSearchActivity for category 1 through its on-screen letter keyboard and the remote.
 * type() clicks keyboard items by position, then idles the main looper 500 ms so the debounced
 * search runs; results appear in tvResultCount and searchResultAdapter. The tests cover matching
 * by initials, opening a result, overlapping searches, empty results, the hint after deleting, and
 * BACK opening the category wall.
 */
package com.obtatro.app

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodSearchActivity
import com.obtatro.app.ui.vod.VodWallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class VodSearchTest : AppTest() {

    /**
     * Set by open(); each test must call open() before view() or any other helper.
     */
    private lateinit var activity: VodSearchActivity

    private fun open() {
        val intent = Intent(app, VodSearchActivity::class.java).putExtra("category_id", 1L)
        activity = Robolectric.buildActivity(VodSearchActivity::class.java, intent).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** Presses the on-screen keys, then lets the 500 ms debounce run out. */
    private fun type(keys: String) {
        val keyboard = view<RecyclerView>(R.id.rvKeyboard)
        for (key in keys) {
            // A key's adapter position is its index in this string, A at 0 and 1 at 26.
            val position = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".indexOf(key)
            // Scrolling first makes an off-screen key's holder get bound so it can be clicked.
            keyboard.scrollToPosition(position)
            waitUntil { keyboard.findViewHolderForAdapterPosition(position) != null }
            keyboard.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun resultCount() = view<TextView>(R.id.tvResultCount).text.toString()

    @Test
    fun typingInitialsFindsTheTitlesAndAResultOpensItsDetailPage() {
        open()
        type("ZL")
        assertEquals("ZL", view<EditText>(R.id.etSearch).text.toString())
        // Waiting on both the label and the adapter's count keeps the list from being read before
        // it is submitted.
        waitUntil { resultCount() == "共1个结果" && activity.searchResultAdapter.itemCount == 1 }
        assertEquals("战狼", activity.searchResultAdapter.currentList.single().name)
        val results = view<RecyclerView>(R.id.rvSearchResults)
        waitUntil { results.findViewHolderForAdapterPosition(0) != null }
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The started intent is read from the shadow, which records it instead of launching the
        // detail screen.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(VodDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1001L, detail.getLongExtra("content_id", 0L))
    }

    @Test
    fun aSearchStartedOverARunningOneShowsNoError() {
        onTv()
        open()
        type("ZL")
        waitUntil { resultCount() == "共1个结果" }
        // UP from the keys to the field; OK twice there, the second before the first is answered.
        press(activity.window, KeyEvent.KEYCODE_DPAD_UP)
        assertSame(view<EditText>(R.id.etSearch), focused(activity.window))
        // The two ENTER key downs are dispatched back to back without idling, so the second search
        // starts while the first is still pending.
        repeat(2) { activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)) }
        waitUntil { resultCount() == "共1个结果" }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyResultSaysSo() {
        open()
        type("QQQ")
        waitUntil { resultCount() == "共0个结果" }
        assertTrue("没有找到相关内容" in visibleTexts(activity))
    }

    @Test
    fun deletingTheLastLetterBringsBackTheHint() {
        open()
        type("Z")
        view<View>(R.id.btnDelete).performClick()
        // After the only letter is removed, the field's text itself equals the hint.
        assertEquals("输入首拼字母搜索", view<EditText>(R.id.etSearch).text.toString())
    }

    @Test
    fun backAsTaskRootOpensTheWallOfItsCategory() {
        open()
        // onKeyDown is called directly; as the task root, BACK starts the wall for the same
        // category_id.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val wall = shadowOf(activity).nextStartedActivity
        assertEquals(VodWallActivity::class.java.name, wall.component!!.className)
        assertEquals(1L, wall.getLongExtra("category_id", 0L))
    }
}
