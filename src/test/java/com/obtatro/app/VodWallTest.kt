/*
 * Tests the video wall screens: VodWallActivity with its MovieWallFragment and filter bar, and
 * VodActivity with its paged grid and password lock. wall() opens category 1 and waits for the
 * first page of 40 titles, and later pages load when the list scrolls near its end. In
 * rvCategories the first five entries are fixed (0 shows the full list again, 1 opens search, 3 is
 * a quick filter), so a type tag sits at 5 plus its index in typeTagList. StandInServer's
 * overrides and failing set let a test change the catalog or make a path fail.
 */
package com.obtatro.app

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.obtatro.app.ui.vod.VodActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodSearchActivity
import com.obtatro.app.ui.vod.VodWallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.MovieWallFragment
import unnamed.VodFilterFragment
import java.io.File

class VodWallTest : AppTest() {

    /**
     * The fragment is found by the tag vod_content, and 40 items means the first page has been
     * shown.
     */
    private fun wall(id: Long = 1L): Pair<VodWallActivity, MovieWallFragment> {
        val intent = Intent(app, VodWallActivity::class.java).putExtra("category_id", id).putExtra("category_name", "电影")
        val activity = Robolectric.buildActivity(VodWallActivity::class.java, intent).setup().get()
        val wall = activity.supportFragmentManager.findFragmentByTag("vod_content") as MovieWallFragment
        waitUntil { wall.movieAdapter.getItems().size == 40 }
        return activity to wall
    }

    private fun names(wall: MovieWallFragment) = wall.movieAdapter.getItems().map { it.name }

    private fun click(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun key(code: Int) = KeyEvent(KeyEvent.ACTION_DOWN, code)

    @Test
    fun firstPageThenScrollingLoadsTheNext() {
        val (_, wall) = wall()
        assertEquals("流浪地球", names(wall).first())
        wall.currentMoviesView.scrollToPosition(39)
        // Scrolling to the 40th item loads the next page; 46 in all means that page held 6, and
        // canLoadMore then reports nothing left.
        waitUntil { wall.movieAdapter.getItems().size == 46 }
        assertEquals("老男孩", names(wall).last())
        assertFalse(wall.viewModel.canLoadMore())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun onATvTheWallAsksOnceForItsFirstPageAndTheRemoteWalksIt() {
        onTv()
        val (activity, wall) = wall()
        settle(500)
        // After waiting 500 ms, exactly one request, page 0 with size 40, shows the wall did not
        // fetch its first page twice on a TV.
        assertEquals(listOf(mapOf("page" to "0", "size" to "40")), StandInServer.requests.filter { it.path == "vod/categories/1/contents" }.map { it.query })
        // RIGHT leaves the category list for a poster and stays there.
        press(activity.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        settle(300)
        assertSame(wall.currentMoviesView, focused(activity.window)!!.parent)
        // Back on the list, DOWN passes 搜索 without opening it; OK on 最新上映 shows its list.
        press(activity.window, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        waitUntil { names(wall).firstOrNull() == "满江红" }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aTypeTagPagesPastItsAiMadeTitlesAlsoWhenItsFirstPageIsCached() {
        // 25 titles of the type 奇幻; 2 on its first page of 20 are AI-made and not shown.
        val catalog = JsonParser.parseString(File("stubs/server/data/vod/catalog.json").readText()).asJsonObject
        val contents = catalog.getAsJsonArray("contents")
        val first = contents[0].asJsonObject
        // Copies of the first title get ids 3000 to 3024; copies 3 and 7 are marked AI-made, so a
        // first page of 20 shows 18 and all 25 show 23.
        for (i in 0 until 25) contents.add(first.deepCopy().apply {
            addProperty("id", 3000 + i); addProperty("type", "奇幻"); addProperty("isAiGenerated", i == 3 || i == 7)
        })
        StandInServer.overrides["vod/catalog.json"] = catalog.toString()
        // The second wall shows the type's first page at once from the cache the first one filled.
        for (round in 1..2) {
            val (activity, wall) = wall()
            val list = activity.findViewById<RecyclerView>(R.id.rvCategories)
            waitUntil { list.adapter!!.itemCount > 5 }
            click(list, 5 + wall.viewModel.categoryTags.value!!.typeTagList.indexOf("奇幻"))
            // Checked right after the click as well, so even a first page shown at once from the
            // cache must be filtered.
            assertTrue(wall.movieAdapter.getItems().none { it.isAiGenerated })
            waitUntil { wall.movieAdapter.getItems().size == 18 }
            wall.currentMoviesView.scrollToPosition(17)
            waitUntil { wall.movieAdapter.getItems().size == 23 }
            assertTrue(wall.movieAdapter.getItems().none { it.isAiGenerated })
        }
    }

    @Test
    fun quickFilterTypeTagAndSearchFromTheCategoryList() {
        val (activity, wall) = wall()
        val list = activity.findViewById<RecyclerView>(R.id.rvCategories)
        // Position 3 is a quick filter whose list begins with 疯狂的石头.
        click(list, 3)
        waitUntil { names(wall).firstOrNull() == "疯狂的石头" }
        waitUntil { list.adapter!!.itemCount > 5 }
        click(list, 5 + wall.viewModel.categoryTags.value!!.typeTagList.indexOf("科幻"))
        // Six titles remain, and all must have the type 科幻.
        waitUntil { wall.movieAdapter.getItems().size == 6 }
        assertTrue(wall.movieAdapter.getItems().all { it.type == "科幻" })
        click(list, 0)
        waitUntil { names(wall).size == 40 && names(wall).first() == "流浪地球" }
        click(list, 1)
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(VodSearchActivity::class.java.name, search.component!!.className)
        assertEquals(1L, search.getLongExtra("category_id", 0L))
    }

    @Test
    fun filterBarAppliesTypeRegionAndYearAndBackClosesIt() {
        val (activity, wall) = wall()
        // UP from a poster, handled by onKeyDown (it returns true), opens the filter bar fragment
        // tagged vod_filter_bar.
        wall.currentMoviesView.findViewHolderForAdapterPosition(2)!!.itemView.requestFocus()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.KEYCODE_DPAD_UP)))
        waitUntil { activity.supportFragmentManager.findFragmentByTag("vod_filter_bar")?.view != null }
        val bar = activity.supportFragmentManager.findFragmentByTag("vod_filter_bar") as VodFilterFragment
        // Once the year list has more than its first item, the tag adapters are filled and can be
        // clicked.
        waitUntil { bar.yearTagAdapter.itemCount > 1 }
        click(activity.findViewById(R.id.rvTypeTags), bar.typeTagAdapter.items.indexOf("科幻"))
        // Each filter narrows the list further: 科幻 gives 6, adding 美国 gives 4, and adding 2014
        // leaves only 星际穿越.
        waitUntil { names(wall).size == 6 }
        click(activity.findViewById(R.id.rvRegionTags), bar.regionTagAdapter.items.indexOf("美国"))
        waitUntil { names(wall).size == 4 }
        click(activity.findViewById(R.id.rvYearTags), bar.yearTagAdapter.items.indexOf("2014"))
        waitUntil { names(wall) == listOf("星际穿越") }
        // With the bar open, BACK closes the bar and does not finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)))
        waitUntil { activity.supportFragmentManager.findFragmentByTag("vod_filter_bar") == null }
        assertFalse(activity.isFilterBarVisible())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun posterOpensTheDetailPage() {
        val (activity, wall) = wall()
        click(wall.currentMoviesView, 1)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(VodDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1001L, detail.getLongExtra("content_id", 0L))
    }

    @Test
    fun categoryIdZeroIsRefused() {
        // An id of 0 is refused with a toast, and the activity finishes during setup.
        val intent = Intent(app, VodWallActivity::class.java).putExtra("category_id", 0L)
        val activity = Robolectric.buildActivity(VodWallActivity::class.java, intent).setup().get()
        assertEquals("无效的分类", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    private fun vodActivity(name: String): VodActivity =
        Robolectric.buildActivity(VodActivity::class.java, Intent(app, VodActivity::class.java).putExtra("category_name", name)).setup().get()

    @Test
    fun categoryScreenPagesByTwentyAndOpensADetailPage() {
        val activity = vodActivity("电影")
        // VodActivity pages by 20: scrolling to the 20th item loads the second page, and the item
        // at position 21 carries id 1021.
        waitUntil { activity.adapter.itemCount == 20 }
        val grid = activity.findViewById<RecyclerView>(R.id.rvContents)
        grid.scrollToPosition(19)
        waitUntil { activity.adapter.itemCount == 40 }
        click(grid, 21)
        assertEquals(1021L, shadowOf(activity).nextStartedActivity.getLongExtra("content_id", 0L))
    }

    @Test
    fun lockedCategoryWantsItsPassword() {
        val activity = vodActivity("综艺")
        // Waits for the password dialog, resets ShadowDialog so the next wait sees only a new
        // dialog, types into the first EditText found and confirms.
        fun answer(password: String) {
            waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            ShadowDialog.reset()
            findEdit(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        answer("1234")
        // A wrong password shows a toast and leaves the grid empty; the dialog then appears again
        // for the second answer.
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertEquals(0, activity.adapter.itemCount)
        answer("8888")
        // The right password loads this category's single title and hides the empty text.
        waitUntil { activity.adapter.itemCount == 1 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun aLockedWallWhoseCategoryListFailsStillAsksForItsPassword() {
        // Requests to vod/categories fail, yet the locked flag in the intent must still bring up
        // the password dialog.
        StandInServer.failing += "vod/categories"
        val intent = Intent(app, VodWallActivity::class.java).putExtra("category_id", 3L).putExtra("category_name", "综艺")
            .putExtra("category_locked", true)
        Robolectric.buildActivity(VodWallActivity::class.java, intent).setup()
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    }

    /**
     * Depth-first search of the view tree, returning the first EditText found or null.
     */
    private fun findEdit(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it)) }
        else -> null
    }
}
