/*
 * Runs a remote-friendly search screen: the user builds a query from an on-screen grid of letters
 * and digits, and matching videos appear in a four-column grid. Key presses from the grid or the
 * remote add or remove one character in the search field. Each edit restarts a 500 ms debounce,
 * after which the query goes to the view model. The view model's results, loading and error
 * streams switch between the result grid and the empty state and update the count text. A grey
 * placeholder string fills the field whenever it is empty, and every search path checks for it so
 * it is never sent as a query.
 */
package com.obtatro.app.ui.vod

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager

import com.owen.tvrecyclerview.widget.TvRecyclerView

import dagger.hilt.android.AndroidEntryPoint

import unnamed.BaseActivity
import unnamed.DeviceTypes
import unnamed.KeyboardButton
import unnamed.KeyboardButtonAdapter
import unnamed.VodResultAdapter
import unnamed.VodSearchBinding
import unnamed.VodSearchListener

@AndroidEntryPoint
class VodSearchActivity : BaseActivity() {

    /**
     * Hilt supplies this through viewModels(). It is scoped to this activity and survives
     * configuration changes.
     */
    private val viewModel: VodSearchViewModel by viewModels()
    private lateinit var binding: VodSearchBinding
    /**
     * Both adapters are assigned in the setup methods called from onCreate. Touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var keyboardAdapter: KeyboardButtonAdapter
    lateinit var searchResultAdapter: VodResultAdapter

    /**
     * There are 36 entries, 26 letters then the digits 1 to 9 and 0. The 6-column grid lays them
     * out as six full rows.
     */
    private val letterKeyboardButtons: List<KeyboardButton> = listOf(
        KeyboardButton("A", "A"), KeyboardButton("B", "B"), KeyboardButton("C", "C"), KeyboardButton("D", "D"), KeyboardButton("E", "E"), KeyboardButton("F", "F"),
        KeyboardButton("G", "G"), KeyboardButton("H", "H"), KeyboardButton("I", "I"), KeyboardButton("J", "J"), KeyboardButton("K", "K"), KeyboardButton("L", "L"),
        KeyboardButton("M", "M"), KeyboardButton("N", "N"), KeyboardButton("O", "O"), KeyboardButton("P", "P"), KeyboardButton("Q", "Q"), KeyboardButton("R", "R"),
        KeyboardButton("S", "S"), KeyboardButton("T", "T"), KeyboardButton("U", "U"), KeyboardButton("V", "V"), KeyboardButton("W", "W"), KeyboardButton("X", "X"),
        KeyboardButton("Y", "Y"), KeyboardButton("Z", "Z"),
        KeyboardButton("1", "1"), KeyboardButton("2", "2"), KeyboardButton("3", "3"), KeyboardButton("4", "4"), KeyboardButton("5", "5"), KeyboardButton("6", "6"),
        KeyboardButton("7", "7"), KeyboardButton("8", "8"), KeyboardButton("9", "9"), KeyboardButton("0", "0")
    )

    /**
     * Holds the pending debounced search so the next edit can cancel it before it runs.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Posting to the main looper lets the delayed search read and update views on the UI thread.
     */
    private val searchHandler = Handler(Looper.getMainLooper())
    private val SEARCH_DELAY_MS = 500L
    /**
     * Stays -1 until the key grid reports a selection. That report only happens on tablets, where
     * the item listener is installed.
     */
    var currentKeyboardPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflatedBinding = VodSearchBinding.inflate(layoutInflater)
        setContentView(inflatedBinding.root)
        binding = inflatedBinding
        // The observers are registered before the result adapter exists. LiveData delivers nothing
        // until the activity is started, and by then setupRecyclerView has assigned the adapter.
        setupViews(); setupViewModel(); setupRecyclerView(); setupKeyboard()
        
        // The default is 0, so a missing extra or a non-positive id leaves the view model's
        // category unset.
        val categoryId = intent.getLongExtra("category_id", 0L)
        if (categoryId > 0) viewModel.setCategoryId(categoryId)
        
        // Starts the grid selection on the first key, "A".
        binding.rvKeyboard.setSelection(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchRunnable?.let { searchHandler.removeCallbacks(it) }
        // Passing null drops everything posted to this handler, including the pending search. That
        // keeps the search from touching views after the activity is destroyed.
        searchHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // When nothing sits below this screen in the task, the wall screen is opened, so
                // back does not simply leave the app. CLEAR_TOP with SINGLE_TOP reuses a wall
                // instance that is already in the stack.
                if (isTaskRoot) {
                    // The id was put as a Long; -1 means none was given.
                    val categoryId = intent?.getLongExtra("category_id", -1L) ?: -1L
                    val wallIntent = Intent(this, VodWallActivity::class.java)
                    if (categoryId > 0) {
                        wallIntent.putExtra("category_id", categoryId)
                    }
                    wallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(wallIntent)
                }
                // The screen finishes in both cases, and the event is consumed.
                finish()
                return true
            }
            // On the search field, left deletes the last character instead of moving focus.
            // Anywhere else the key falls through to the default handling.
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                val focused = currentFocus
                if (focused == binding.etSearch) {
                    handleDelete()
                    return true
                }
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                val focused = currentFocus
                val isSearchFocused = focused == binding.etSearch
                // isInside walks the parent chain, so focus on any key item inside the grid
                // counts.
                val isKeyboardFocused = binding.rvKeyboard.hasFocus() || (focused != null && isInside(focused, binding.rvKeyboard))
                if (isSearchFocused || isKeyboardFocused) {
                    performSearch()
                    return true
                }
            }
            // Delete is consumed wherever focus is, and it always moves focus to the field.
            KeyEvent.KEYCODE_DEL -> {
                handleDelete()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setupViews() {
        binding.btnDelete.setOnClickListener { handleDelete() }
        
        val isTablet = DeviceTypes.isTablet(this)
        // On non-tablets the delete button cannot take focus, but it still reacts to clicks.
        if (!isTablet) {
            binding.btnDelete.isFocusable = false
            binding.btnDelete.isFocusableInTouchMode = false
        }

        binding.etSearch.apply {
            // TYPE_NULL keeps the soft keyboard from opening for this field. The focus and click
            // listeners also hide it if it shows.
            inputType = InputType.TYPE_NULL; isFocusable = true; isFocusableInTouchMode = false
            val imm = getSystemService(InputMethodManager::class.java)
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus && imm != null) imm.hideSoftInputFromWindow(windowToken, 0)
            }
            setOnClickListener { if (imm != null) imm.hideSoftInputFromWindow(windowToken, 0) }
            
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                    // Fires for programmatic setText too. Key input, deletion and the placeholder
                    // resets all pass through here, and the runnable filters out the placeholder.
                    triggerAutoSearch()
                }
            })
            
            // Down moves focus to the key grid on its first key. Enter searches at once without
            // waiting for the debounce.
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val keyboard = binding.rvKeyboard
                    keyboard.requestFocus()
                    keyboard.setSelection(0)
                    true
                } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch()
                    true
                } else {
                    false
                }
            }
            
            // The placeholder is real text, not the hint attribute, which is why the field's
            // content is compared with HINT_TEXT everywhere.
            setText(HINT_TEXT)
            setTextColor(Color.parseColor("#808080"))
        }
    }

    private fun setupViewModel() {
        // A non-empty list is shown with its size in the count text. An empty list shows the empty
        // state and hides the grid.
        viewModel.searchResults.observe(this) { videos ->
            if (videos.isNotEmpty()) {
                binding.emptyState.isVisible = false
                binding.rvSearchResults.isVisible = true
                searchResultAdapter.submitList(videos)
                binding.tvResultCount.text = "共${videos.size}个结果"
            } else {
                binding.emptyState.isVisible = true
                binding.rvSearchResults.isVisible = false
                binding.tvResultCount.text = "共0个结果"
            }
        }
        // Only the true value writes text. When loading ends, the count text is left for the
        // results observer to replace.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) binding.tvResultCount.text = "搜索中..."
        }
        // Null values are skipped, and each non-null message shows one short toast.
        viewModel.errorMessage.observe(this) { message ->
            message?.let { 
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupRecyclerView() {
        searchResultAdapter = VodResultAdapter()
        binding.rvSearchResults.apply {
            (layoutManager as? GridLayoutManager)?.spanCount = 4
            adapter = searchResultAdapter
            itemAnimator = null
            setHasFixedSize(false)
            setClipToPadding(false)
            setClipChildren(false)
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            overScrollMode = View.OVER_SCROLL_NEVER
            setOnItemListener(object : TvRecyclerView.OnItemListener {
                override fun onItemPreSelected(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    // The item losing selection shrinks to 0.9 and fades to 0.7 alpha over 200 ms.
                    // The newly selected one returns to full size and opacity.
                    itemView?.apply { animate().scaleX(0.9f).scaleY(0.9f).alpha(0.7f).setDuration(200).start() }
                }
                override fun onItemSelected(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    itemView?.apply { foreground = null }
                    itemView?.apply { animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).start() }
                }
                override fun onItemClick(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    // A result opens its detail page.
                    VodSearchListener(this@VodSearchActivity, 1).onItemClick(tvRecyclerView, itemView, position)
                }
            })
        }
    }

    private fun setupKeyboard() {
        keyboardAdapter = KeyboardButtonAdapter { key -> handleKeyInput(key) }
        val isTablet = DeviceTypes.isTablet(this)

        binding.rvKeyboard.apply {
            (layoutManager as? GridLayoutManager)?.spanCount = 6
            adapter = keyboardAdapter
            // Decorations are removed from the last index down to 0, so the indices still to be
            // removed stay valid.
            for (i in (itemDecorationCount - 1) downTo 0) {
                removeItemDecorationAt(i)
            }
            itemAnimator = null
        }

        // Non-tablets get neither the edge nor the item listeners, so currentKeyboardPosition
        // stays -1 there.
        if (!isTablet) {
            binding.rvKeyboard.isFocusable = false
            binding.rvKeyboard.isFocusableInTouchMode = false
        } else {
            // At the grid's edge, right jumps to the results only when they are visible and
            // non-empty. Returning false leaves the key to default handling. Up always returns to
            // the field.
            binding.rvKeyboard.setOnInBorderKeyEventListener { direction, _ ->
                when (direction) {
                    View.FOCUS_RIGHT -> {
                        if (binding.rvSearchResults.isVisible && searchResultAdapter.itemCount > 0) {
                            binding.rvSearchResults.requestFocus()
                            true
                        } else {
                            false
                        }
                    }
                    View.FOCUS_UP -> {
                        binding.etSearch.requestFocus()
                        true
                    }
                    else -> false
                }
            }

            binding.rvKeyboard.setOnItemListener(object : TvRecyclerView.OnItemListener {
                override fun onItemPreSelected(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    itemView?.animate()?.scaleX(0.9f)?.scaleY(0.9f)?.alpha(0.7f)?.setDuration(200)?.start()
                }
                override fun onItemSelected(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    currentKeyboardPosition = position
                    itemView?.animate()?.scaleX(1f)?.scaleY(1f)?.alpha(1f)?.setDuration(200)?.start()
                }
                override fun onItemClick(tvRecyclerView: TvRecyclerView?, itemView: View?, position: Int) {
                    // Item click handled by callback
                }
            })
        }
        // The key list is submitted after both tablet branches have set up the grid.
        keyboardAdapter.submitList(letterKeyboardButtons)
    }

    private fun showHintText() {
        binding.etSearch.setText(HINT_TEXT)
        binding.etSearch.setTextColor(Color.parseColor("#808080"))
    }

    /**
     * Clears the field only when it holds the placeholder exactly, and switches the text to white
     * for real input.
     */
    private fun clearHintIfNeeded() {
        if (binding.etSearch.text.toString() == HINT_TEXT) {
            binding.etSearch.text?.clear()
            binding.etSearch.setTextColor(Color.WHITE)
        }
    }

    fun triggerAutoSearch() {
        // Debounce: each change cancels the pending search, so only the last edit within 500 ms
        // runs one. The hint placeholder (set at start or after the last delete) runs none.
        searchRunnable?.let { searchHandler.removeCallbacks(it) }
        // The placeholder check runs when the runnable fires, not when it is scheduled. A
        // placeholder restored in the meantime therefore still blocks the search.
        searchRunnable = Runnable { if (binding.etSearch.text.toString() != HINT_TEXT) performSearch() }
        searchHandler.postDelayed(searchRunnable!!, SEARCH_DELAY_MS)
    }

    private fun performSearch() {
        // Trimming means "  AB " searches "AB". A field of only spaces is rejected with a toast.
        val query = binding.etSearch.text.toString().trim()
        if (query.isEmpty() || query == HINT_TEXT) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.searchContent(query)
    }

    fun handleKeyInput(key: String) {
        // The position is read before the edit and reselected afterward, so the grid stays on the
        // key just pressed. For example, pressing "C" at position 2 on a fresh screen gives "C",
        // schedules a search and reselects position 2.
        val savedPos = currentKeyboardPosition
        clearHintIfNeeded()
        binding.etSearch.setText(binding.etSearch.text.toString() + key)
        binding.etSearch.setSelection(binding.etSearch.text.length)
        triggerAutoSearch()
        if (savedPos >= 0) {
            binding.rvKeyboard.setSelection(savedPos)
        }
    }

    private fun handleDelete() {
        if (!binding.etSearch.hasFocus()) {
            binding.etSearch.requestFocus()
        }
        val current = binding.etSearch.text.toString()
        // Does nothing when the field holds the placeholder or is empty.
        if (current == HINT_TEXT || current.isEmpty()) return
        // "ABC" becomes "AB", and a new search is scheduled. "A" becomes empty, which puts the
        // placeholder back, and no search runs.
        val newText = current.substring(0, current.length - 1)
        binding.etSearch.setText(newText)
        binding.etSearch.setSelection(newText.length)
        if (newText.isEmpty()) {
            showHintText()
        } else {
            triggerAutoSearch()
        }
    }
    /**
     * Compares by identity up the parent chain. It returns false for null or once the parent is no
     * longer a View.
     */
    private fun isInside(view: View?, container: View): Boolean {
        var current = view
        while (current != null) {
            if (current === container) return true
            current = current.parent as? View
        }
        return false
    }
    companion object {
        /**
         * Compared by exact string equality in every check, so changing it changes all placeholder
         * detection.
         */
        private const val HINT_TEXT = "输入首拼字母搜索"
    }
}
