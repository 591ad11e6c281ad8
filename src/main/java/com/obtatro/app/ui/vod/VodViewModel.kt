/*
 * Loads one VOD category and pages through its contents, exposing the category, the accumulated
 * list and a loading state to the UI. loadCategory resolves the category and fetches page 0,
 * loadMore appends the next page until the repository reports the end, and unlockWithPassword
 * checks a locked category's password, caches it in the repository and reloads page 0. Replies for
 * any category other than currentCategoryId are dropped, and the isLoading and loadingCategoryId
 * pair keeps one request per category in flight. Cached passwords are cleared in the repository
 * when the ViewModel is cleared.
 */
package com.obtatro.app.ui.vod

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtatro.app.data.model.vod.VodCategory
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.model.vod.VodContentPage
import com.obtatro.app.data.repository.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.DetailLoadingState

@HiltViewModel
class VodViewModel @Inject constructor(
    internal val vodRepository: VodRepository,
    private val applicationScope: CoroutineScope
) : ViewModel() {

    private val _category = MutableLiveData<VodCategory>()
    val category: LiveData<VodCategory> = _category

    private val _contents = MutableLiveData<List<VodContent>>()
    val contents: LiveData<List<VodContent>> = _contents

    private val _loadingState = MutableLiveData<DetailLoadingState>()
    val loadingState: LiveData<DetailLoadingState> = _loadingState

    /**
     * Zero means no category has been resolved yet, and loadMore refuses to page while it stays
     * zero.
     */
    private var currentCategoryId: Long = 0
    /**
     * Index of the last page merged into contents; pages start at 0.
     */
    private var currentPage: Int = 0
    private var isLastPage: Boolean = false
    private var isLoading = false
    private var loadingCategoryId: Long = 0
    private val pageSize = 20

    /**
     * If neither lookup yields a category, nothing is published and no content request is made.
     */
    fun loadCategory(categoryName: String, categoryId: Long = 0) {
        viewModelScope.launch {
            // 优先尝试按名称获取分类
            vodRepository.getCategories().getOrNull().orEmpty().firstOrNull { it.name == categoryName }?.let {
                _category.value= it
                currentCategoryId = it.id
                loadContents(it.id, 0)
                return@launch
            }
            // 如果按名称找不到，回退到按调用方给出的ID查找
            vodRepository.getCategory(categoryId).getOrNull()?.let {
                _category.value= it
                currentCategoryId = it.id
                loadContents(it.id, 0)
            }
        }
    }

    fun loadContents(categoryId: Long, page: Int) {
        // A request already in flight for the same category blocks new ones, so repeated loadMore
        // calls cannot fetch the same page twice; a new category's first page still goes out.
        if (isLoading && categoryId == loadingCategoryId) return
        viewModelScope.launch {
            loadContentsInternal(categoryId, page)
        }
    }

    internal suspend fun loadContentsInternal(categoryId: Long, page: Int) {
        // Checked again here because unlockWithPassword calls this method directly, bypassing the
        // guard in loadContents.
        if (isLoading && categoryId == loadingCategoryId) return
        isLoading = true
        loadingCategoryId = categoryId
        _loadingState.value= DetailLoadingState.Loading
        try {
            val result = vodRepository.getCategoryContents(categoryId, page, pageSize)
            val error = result.exceptionOrNull()
            if (error != null) {
                // Only the category currently shown updates the UI; a late reply for an earlier
                // category is discarded.
                if (categoryId == currentCategoryId) {
                    if (page == 0) _contents.value = emptyList()
                    // A locked category refuses its contents until its password is given.
                    _loadingState.value = if (page == 0 && !_category.value?.password.isNullOrEmpty()) DetailLoadingState.PasswordRequired
                        else DetailLoadingState.Error(error.message ?: "加载失败")
                }
                return
            }
            val pageResponse: VodContentPage = result.getOrThrow()
            if (categoryId == currentCategoryId) {
                currentPage = page
                // 直接用api返回的加载完成后的内容来设置contents
                val currentList = if (page == 0) emptyList() else _contents.value.orEmpty()
                _contents.value= currentList + pageResponse.content
                // An empty page also ends paging, so loadMore stops even when the repository never
                // sets last.
                isLastPage = pageResponse.last || pageResponse.content.isEmpty()
                _loadingState.value =DetailLoadingState.Idle
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (categoryId == currentCategoryId) {
                if (page == 0) _contents.value = emptyList()
                _loadingState.value = DetailLoadingState.Error(e.message ?: "加载失败")
            }
        } finally {
            // Runs on error and early return too, otherwise paging would stay blocked. A superseded
            // category's request leaves the flag to the newer one.
            if (categoryId == loadingCategoryId) isLoading = false
        }
    }

    fun loadMore() {
        if (!isLoading && !isLastPage && currentCategoryId > 0) {
            // With currentPage at 2, this requests page 3.
            loadContents(currentCategoryId, currentPage + 1)
        }
    }

    fun unlockWithPassword(password: String) {
        val category = _category.value ?: return
        if (category.password.isNullOrEmpty()) return
        
        viewModelScope.launch {
            // 密码正确时记录解锁状态，并重新加载内容
            if (category.password == password) {
                // The password is compared locally against the category's own value, and only a
                // match is cached, before the reload of page 0 starts.
                vodRepository.cachePassword(category.id, password)
                loadContentsInternal(category.id, 0)
            } else {
                // 密码错误：提示后重新要求输入
                _loadingState.value = DetailLoadingState.Error("密码错误")
                // The two values are set one after the other, so an active observer sees the error
                // and then the prompt again, while an observer that becomes active later sees only
                // the prompt.
                _loadingState.value = DetailLoadingState.PasswordRequired
            }
        }
    }

    fun clearPasswordCache() {
        viewModelScope.launch {
            vodRepository.clearPasswordCache()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope 已取消，使用应用级作用域清除密码缓存
        applicationScope.launch {
            vodRepository.clearPasswordCache()
        }
    }
}
