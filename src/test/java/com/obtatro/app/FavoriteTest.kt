/*
 * Checks FavoriteActivity against favourites written straight into the app's PreferencesManager,
 * taken from the singleton component rather than built anew. Two items are added the way the
 * detail page's toggle adds them. The test then checks the cards, the empty view and a card's
 * click into VodDetailActivity.
 */
package com.obtatro.app

import android.view.View
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.ContentTypeMapper
import unnamed.SingletonComponentImpl

class FavoriteTest : AppTest() {
    /**
     * This is a getter, so each use asks the provider again; the cast narrows what get() returns.
     */
    private val prefs get() = (app.generatedComponent() as SingletonComponentImpl).preferencesManagerProvider.get() as PreferencesManager

    private fun open() = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()

    @Test
    fun favouritesStoredByTheDetailPageShowAndAClickOpensOne() {
        // Stored as the detail page's favourite button stores them (VodDetailViewModel.toggleFavorite).
        runBlocking {
            for (c in listOf(VodContent(1001, "战狼", type = "动作"), VodContent(2000, "繁花", type = "电视剧"))) {
                prefs.addFavorite(ContentTypeMapper.fromType(c.type), c)
            }
        }
        val a = open()
        waitUntil { a.binding.rvFavorites.childCount == 2 }
        assertEquals(View.GONE, a.binding.emptyView.visibility)
        assertEquals(setOf("战狼", "繁花"), visibleTexts(a).toSet())

        val card = a.binding.rvFavorites.getChildAt(0)
        card.performClick()
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val started = shadowOf(a).nextStartedActivity
        assertEquals(VodDetailActivity::class.java.name, started.component!!.className)
        // Compares against the first card's text as read on screen, so the check holds whichever
        // order the list uses.
        assertEquals(visibleTexts(a)[0], (started.getSerializableExtra("content") as VodContent).name)
    }

    @Test
    fun noFavouritesShowTheEmptyView() {
        val a = open()
        waitUntil { a.binding.emptyView.visibility == View.VISIBLE }
        // With nothing stored, the empty view's message is the only visible text.
        assertEquals(listOf("暂无收藏"), visibleTexts(a))
    }
}
