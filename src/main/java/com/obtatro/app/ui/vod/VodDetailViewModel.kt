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
import unnamed.DetailLoadingState

@HiltViewModel
class VodDetailViewModel @Inject constructor(
    private val vodRepository: VodRepository,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    private val _content = MutableLiveData<VodContent?>()
    val content: LiveData<VodContent?> = _content

    private val _isFavorite = MutableLiveData<Boolean>()
    val isFavorite: LiveData<Boolean> = _isFavorite

    private val _loadingState = MutableLiveData<DetailLoadingState>()
    val loadingState: LiveData<DetailLoadingState> = _loadingState

    /**
     * A success with a null value sets content to null. isFavorite then keeps its old value, yet
     * Success is still reported.
     */
    fun loadContent(contentId: Long) {
        viewModelScope.launch {
            _loadingState.value = DetailLoadingState.Loading
            val result = vodRepository.getContentById(contentId)
            if (result.isSuccess) {
                val contentData = result.getOrNull()
                _content.value = contentData
                
                // 检查收藏状态
                checkFavoriteStatus()
                _loadingState.value = DetailLoadingState.Success
            } else {
                _loadingState.value = DetailLoadingState.Error(result.exceptionOrNull()?.message ?: "加载失败")
            }
        }
    }

    fun setContent(content: VodContent) {
        _content.value = content
        
        // 检查收藏状态
        checkFavoriteStatus()
    }

    /**
     * With no content this does nothing, and isFavorite keeps its previous value.
     */
    fun checkFavoriteStatus() {
        val currentContent = _content.value ?: return
        viewModelScope.launch {
            // Favourites are looked up by TYPE_VOD together with the content id.
            val isFavorited = preferencesManager.isFavorited(FavoriteProgram.TYPE_VOD, currentContent.id)
            _isFavorite.value = isFavorited
        }
    }

    fun toggleFavorite() {
        val currentContent = _content.value ?: return
        viewModelScope.launch {
            val favorite = FavoriteProgram(
                type = FavoriteProgram.TYPE_VOD,
                id = currentContent.id,
                name = currentContent.name,
                coverImage = currentContent.coverImage
            )
            preferencesManager.toggleFavorite(favorite)
            // Reading the stored state again, rather than inverting locally, keeps isFavorite
            // matching what was actually saved. The read uses _content as it is at that moment.
            checkFavoriteStatus()
        }
    }
}
