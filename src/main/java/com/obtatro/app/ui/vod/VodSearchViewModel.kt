/*
 * Runs keyword searches against the VOD repository, optionally narrowed to a category set
 * beforehand, and exposes the results, a loading flag and an error text as LiveData. Each new
 * search cancels the previous coroutine, so only the latest keyword's outcome reaches observers.
 */
package com.obtatro.app.ui.vod

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.repository.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class VodSearchViewModel @Inject constructor(
    internal val vodRepository: VodRepository
) : ViewModel() {

    internal val _searchResults = MutableLiveData<List<VodContent>>()
    val searchResults: LiveData<List<VodContent>> = _searchResults

    internal val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    internal val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Read when each search starts, so setCategoryId must run before searchContent for the filter
     * to apply; null is passed through to the repository as is.
     */
    internal var currentCategoryId: Long? = null
    private var currentSearchJob: Job? = null

    fun setCategoryId(categoryId: Long?) {
        currentCategoryId = categoryId
    }

    fun searchContent(keyword: String) {
        currentSearchJob?.cancel()
        currentSearchJob = viewModelScope.launch {
            try {
                _isLoading.value= true
                _searchResults.value= vodRepository.searchContent(keyword, currentCategoryId)
            } catch (e: Exception) {
                // A search cancelled by a newer one ends quietly: the newer one owns the state.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // On failure the previous results stay in place and only the error text changes.
                _errorMessage.value= e.message ?: "搜索失败"
            } finally {
                // A cancelled search leaves the flag alone, since the search that replaced it has
                // already set it to true and will clear it itself.
                if (isActive) _isLoading.value =false
            }
        }
    }
}
