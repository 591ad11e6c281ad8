/*
 * Holds one on-demand item, its favourite flag and a load state for a detail screen. loadContent
 * fetches the item by id and setContent takes one already at hand; both then call
 * checkFavoriteStatus, which reads the flag from PreferencesManager by the item's mapped type and
 * id. toggleFavorite hands the current item and this ViewModel to a top-level helper, and the
 * backing LiveData fields are internal so code outside the class can update them. Both favourite
 * methods return without effect until some content is set.
 */
package com.obtatro.app.ui.vod

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.repository.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.ContentTypeMapper
import unnamed.DetailLoadingState

@HiltViewModel
class VodDetailViewModel @Inject constructor(
    internal val vodRepository: VodRepository,
    internal val preferencesManager: PreferencesManager
) : ViewModel() {

    internal val _content = MutableLiveData<VodContent?>()
    val content: LiveData<VodContent?> = _content

    internal val _isFavorite = MutableLiveData<Boolean>()
    val isFavorite: LiveData<Boolean> = _isFavorite

    internal val _loadingState = MutableLiveData<DetailLoadingState>()
    val loadingState: LiveData<DetailLoadingState> = _loadingState

    fun loadContent(contentId: Long) {
        viewModelScope.launch {
            // Loading is published inside the coroutine, before the fetch suspends.
            _loadingState.value = DetailLoadingState.Loading
            val result = vodRepository.getContent(contentId)
            if (result.isSuccess) {
                _content.value = result.getOrNull()
                
                // 检查收藏状态
                checkFavoriteStatus()
                _loadingState.value = DetailLoadingState.Success
            } else {
                // On failure the previous content and favourite flag are left as they were.
                _loadingState.value = DetailLoadingState.Error(result.exceptionOrNull()?.message ?: "加载失败")
            }
        }
    }

    fun setContent(content: VodContent) {
        _content.value = content
        
        // 检查收藏状态
        checkFavoriteStatus()
    }

    fun checkFavoriteStatus() {
        // Takes the item at call time; a later setContent starts its own check for the new item.
        val currentContent = _content.value ?: return
        viewModelScope.launch {
            // Favourites are kept per type (movies or series), by the id's string form.
            _isFavorite.value = preferencesManager.isFavorite(ContentTypeMapper.fromType(currentContent.type), currentContent.id.toString())
        }
    }

    fun toggleFavorite() {
        val currentContent = _content.value ?: return
        viewModelScope.launch {
            // Adds the whole content (what the favourites screen lists) or removes it, as stored.
            unnamed.toggleFavorite(currentContent, this@VodDetailViewModel)
        }
    }
}
