/*
 * Drives the home screen from MainViewModel. onCreate binds the card row and the notice marquee,
 * attaches the observers, and only then asks the view model to load cards and notices. Each new
 * card list goes to the adapter and restores the saved selection, error states become toasts, and
 * notice text goes to the marquee. handleNavigationClick records the chosen tab and opens its
 * screen.
 */
package com.obtatro.app.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels

import com.obtatro.app.R
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.VodWallActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView

import unnamed.BannerAdapter
import unnamed.BaseActivity
import unnamed.LoadingState
import unnamed.NavigationItem
import unnamed.NavigationType
import unnamed.PlayerErrorListener
import unnamed.TaggedDelegate

/**
 * Main screen: one card per section (live, each VOD category, favourites, settings) and the
 * notice marquee. Back twice within 2 s leaves the app.
 */
class MainActivity : BaseActivity() {

    /**
     * Created lazily on first access in onCreate and kept in the activity's ViewModelStore, so it
     * outlives a configuration change.
     */
    private val viewModel: MainViewModel by viewModels()

    val navigationAdapter = BannerAdapter()

    /**
     * Reapplied as the selection after each list is committed, and only if it indexes into that
     * list: 4 with a three-item list is ignored.
     */
    var lastSelectedNavigationIndex = 0

    var lastSelectedView: View? = null

    /**
     * Time of the last back press that did not finish. Starting at 0 makes the first press always
     * toast, since the current time is far past 2000 ms.
     */
    var lastBackPressTime = 0L

    private lateinit var rvNavigation: TvRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        rvNavigation = findViewById(R.id.rvNavigation)
        val tvNotice = findViewById<MarqueeTextView>(R.id.tvNotice)

        rvNavigation.adapter = navigationAdapter
        rvNavigation.setOnItemListener(TaggedDelegate(kind = NAVIGATION_KIND, target = this))
        rvNavigation.setOnInBorderKeyEventListener(PlayerErrorListener(rvNavigation, this)::onInBorderKeyEvent)

        // Tied to this activity's lifecycle and enabled from the start, so every back press lands
        // in handleBackPressed instead of closing the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })

        viewModel.navigationItems.observe(this) { items ->
            navigationAdapter.submitList(items) {
                if (lastSelectedNavigationIndex in items.indices) {
                    rvNavigation.setSelection(lastSelectedNavigationIndex)
                }
            }
        }
        viewModel.loadingState.observe(this) { state ->
            if (state is LoadingState.Error) {
                Toast.makeText(this, state.message, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.noticeText.observe(this) { text -> tvNotice.setNoticeText(text) }

        viewModel.loadNavigation()
        viewModel.loadNotices()
    }

    fun handleNavigationClick(item: NavigationItem) {
        // Stored as the lowercase enum name, so VOD becomes "vod".
        viewModel.saveLastTab(item.type.name.lowercase())
        val intent = when (item.type) {
            NavigationType.LIVE -> Intent(this, LiveActivity::class.java)
            NavigationType.VOD -> Intent(this, VodWallActivity::class.java)
                .putExtra("category_id", item.id)
                .putExtra("category_name", item.name)
                .putExtra("category_locked", !item.password.isNullOrEmpty())
            NavigationType.FAVORITES -> Intent(this, FavoriteActivity::class.java)
            NavigationType.SETTINGS -> Intent(this, SettingsActivity::class.java)
        }
        startActivity(intent)
    }

    fun handleBackPressed() {
        val now = System.currentTimeMillis()
        // Two presses within 2000 ms finish the activity. Presses at 10000 and 11500 ms
        // finish it; at 10000 and 12500 ms the second one only records its time and toasts
        // again.
        if (now - lastBackPressTime < 2000L) {
            finish()
        } else {
            lastBackPressTime = now
            Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /** TaggedDelegate's kind for the navigation cards (its default branch). */
        private const val NAVIGATION_KIND = 16

        /**
         * A D-pad key at the edge of the card row is consumed, so the focus stays on the cards.
         */
        @JvmStatic
        fun handleRecyclerBorderKey(recycler: TvRecyclerView, activity: MainActivity, direction: Int, view: View): Boolean {
            // All parameters are ignored, so every direction at every edge is consumed.
            return true
        }
    }
}
