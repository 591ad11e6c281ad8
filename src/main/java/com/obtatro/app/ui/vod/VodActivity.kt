/*
 * Shows a grid of on-demand items for the category named by the category_name extra, falling back
 * to a fixed title when the extra is absent. onCreate wires the list and the observers before
 * asking VodViewModel to load the category; contents then flow into the adapter, loadingState
 * drives the progress bar, error toasts and the password prompt, and nearing the list's end asks
 * the ViewModel for the next page. showPasswordDialog passes an entered password to
 * unlockWithPassword.
 */
package com.obtatro.app.ui.vod

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.data.model.vod.VodContent
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityVodBinding
import unnamed.BaseActivity
import unnamed.DetailLoadingState
import unnamed.DeviceTypes
import unnamed.DialogHelper
import unnamed.VodContentAdapter
import unnamed.VodContentItemListener

@AndroidEntryPoint
class VodActivity : BaseActivity() {

    private val viewModel: VodViewModel by viewModels()
    /**
     * Created in setupRecyclerView during onCreate; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var adapter: VodContentAdapter
    private lateinit var binding: ActivityVodBinding
    private var categoryName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVodBinding.inflate(layoutInflater)
        setContentView(binding.root)

        categoryName = intent.getStringExtra("category_name") ?: "电影"
        binding.tvTitle.text = categoryName

        // The adapter must exist before the observers can hand contents to updateContents.
        setupRecyclerView()
        setupObservers()

        // 加载该分类下的点播内容
        viewModel.loadCategory(categoryName)
    }

    private fun setupRecyclerView() {
        adapter = VodContentAdapter()
        binding.rvContents.apply {
            val layoutManager = layoutManager
            if (layoutManager is GridLayoutManager) {
                // Columns come from the device type, and they are applied only when the layout
                // supplies a GridLayoutManager.
                layoutManager.spanCount = DeviceTypes.columnCount(this@VodActivity)
            }
            setAdapter(this@VodActivity.adapter)
            setOnItemListener(VodContentItemListener(this@VodActivity))
            // 接近末尾时加载下一页
            setOnLoadMoreListener { viewModel.loadMore(); true }
            // 添加滚动监听，处理焦点恢复
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 当滚动停止时，确保选中项是可见的
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && this@VodActivity.adapter.hasSelection()) {
                        val selectedPosition = this@VodActivity.adapter.getSelectedPosition()
                        if (selectedPosition != RecyclerView.NO_POSITION) {
                            // Leaves the callback when the list is not a grid, since the visible
                            // range is read from GridLayoutManager.
                            val layoutManager = recyclerView.layoutManager as? GridLayoutManager ?: return
                            val firstVisible = layoutManager.findFirstVisibleItemPosition()
                            val lastVisible = layoutManager.findLastVisibleItemPosition()
                            // 如果选中项不可见，滚动到选中项
                            if (selectedPosition < firstVisible || selectedPosition > lastVisible) {
                                binding.rvContents.smoothScrollToPosition(selectedPosition)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun setupObservers() {
        viewModel.contents.observe(this) { contents ->
            updateContents(contents)
        }

        viewModel.loadingState.observe(this) { loadingState ->
            when (loadingState) {
                is DetailLoadingState.Loading -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                is DetailLoadingState.Error -> {
                    binding.progressBar.visibility = View.GONE
                    // The list already shown stays in place; only the spinner is hidden.
                    android.widget.Toast.makeText(this, loadingState.message, android.widget.Toast.LENGTH_LONG).show()
                }
                is DetailLoadingState.PasswordRequired -> {
                    binding.progressBar.visibility = View.GONE
                    // 显示密码输入对话框
                    showPasswordDialog(viewModel)
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The adapter receives the list even when it is empty; an empty list then hides the grid and
     * shows the empty label.
     */
    private fun updateContents(contents: List<VodContent>) {
        adapter.setItems(contents)
        if (contents.isEmpty()) {
            binding.tvEmpty.visibility = View.VISIBLE
            binding.rvContents.visibility = View.GONE
        } else {
            binding.tvEmpty.visibility = View.GONE
            binding.rvContents.visibility = View.VISIBLE
        }
    }
}

/**
 * Asks for a locked category's password (also the wall's). Cancelling closes this screen rather
 * than leaving the locked category open.
 */
fun Activity.showPasswordDialog(viewModel: VodViewModel) {
    DialogHelper.showInputDialog(
        this,
        "需要密码",
        "该分类需要密码才能访问",
        { password ->
            // 验证密码
            viewModel.unlockWithPassword(password)
        },
        {
            // 用户取消输入密码，返回上一页
            finish()
        },
        false
    )
}
