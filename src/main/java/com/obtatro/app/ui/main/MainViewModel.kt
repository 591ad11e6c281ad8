/*
 * Supplies the main screen with its navigation list, scrolling notice text and load state through
 * LiveData, and forwards last-tab saving and VOD password-cache clearing to injected
 * collaborators. loadNavigation uses the repository's cached categories when any exist and
 * publishes them at once; otherwise it shows Loading and fetches in a coroutine. Both paths build
 * the same order: a live entry, one VOD entry per category carrying its password, then favourites
 * and settings. loadNotices always ends by publishing some text, falling back to a built-in
 * default.
 */
package com.obtatro.app.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.repository.NoticeRepository
import com.obtatro.app.data.repository.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.LoadingState
import unnamed.NavigationItem
import unnamed.NavigationType

@HiltViewModel
class MainViewModel @Inject constructor(
    internal val preferencesManager: PreferencesManager,
    private val vodRepository: VodRepository,
    private val noticeRepository: NoticeRepository
) : ViewModel() {

    /**
     * Fixed entries carry ids -1 (live), -2 (favourites) and -3 (settings), while VOD entries
     * carry their category id; every entry also carries its NavigationType.
     */
    private val _navigationItems = MutableLiveData<List<NavigationItem>>()
    val navigationItems: LiveData<List<NavigationItem>> = _navigationItems

    private val _loadingState = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> = _loadingState

    private val _noticeText = MutableLiveData<String>()
    val noticeText: LiveData<String> = _noticeText

    /**
     * Only the network path stores a job here, and a later uncached call cancels an unfinished
     * fetch before starting a new one.
     */
    private var loadNavigationJob: Job? = null

    fun loadNavigation() {
        // 检查是否有缓存数据
        val cachedCategories = vodRepository.getCachedCategories()
        // The cached path sets LiveData values directly, which LiveData allows only on the main
        // thread, and it returns without touching loadNavigationJob.
        if (cachedCategories.isNotEmpty()) {
            // 使用缓存构建导航列表
            val navItems = mutableListOf<NavigationItem>()
            // With three cached categories the list holds six entries: live first, the three
            // categories, then favourites and settings.
            navItems.add(NavigationItem(-1, "直播", NavigationType.LIVE, null))
            cachedCategories.forEach { category ->
                navItems.add(NavigationItem(category.id, category.name, NavigationType.VOD, category.password))
            }
            navItems.add(NavigationItem(-2, "收藏", NavigationType.FAVORITES, null))
            navItems.add(NavigationItem(-3, "设置", NavigationType.SETTINGS, null))
            
            _navigationItems.value = navItems
            _loadingState.value = LoadingState.Success
            return
        }

        // 没有缓存时显示加载中
        _loadingState.value = LoadingState.Loading

        // 取消之前的加载任务
        loadNavigationJob?.cancel()
        loadNavigationJob = viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the values below can be set directly
            // once the suspending fetch returns.
            val result = vodRepository.getCategories()
            if (result.isSuccess) {
                // getOrThrow cannot throw here because isSuccess was checked first.
                val categories = result.getOrThrow()
                val navItems = mutableListOf<NavigationItem>()

                // 添加直播
                navItems.add(NavigationItem(-1, "直播", NavigationType.LIVE, null))

                // 添加点播分类
                categories.forEach { category ->
                    navItems.add(NavigationItem(category.id, category.name, NavigationType.VOD, category.password))
                }

                // 添加收藏和设置
                navItems.add(NavigationItem(-2, "收藏", NavigationType.FAVORITES, null))
                navItems.add(NavigationItem(-3, "设置", NavigationType.SETTINGS, null))

                _navigationItems.value = navItems
                _loadingState.value = LoadingState.Success
            } else {
                // A failure whose exception has no message still yields a non-empty error text
                // through the fixed fallback.
                _loadingState.value = LoadingState.Error(
                    result.exceptionOrNull()?.message ?: "加载失败"
                )
            }
        }
    }


    /**
     * Each call starts a new coroutine without cancelling earlier ones, so whichever finishes last
     * decides noticeText.
     */
    fun loadNotices() {
        viewModelScope.launch {
            // 默认显示的通知
            val defaultNotices = "本软件仅供学习交流使用，不得用于商业用途，如因使用本软件导致的一切后果与开发者无关。|遇到播放卡顿或不流畅，请尝试切换其他线路播放。|每周更新，以便您用到放心的IPTV。|1、遥控器2、手机3、串流4、有线路由设备自动使用。"
            
            try {
                val result = noticeRepository.getNotices()
                
                if (result.isSuccess) {
                    val notices = result.getOrThrow()
                    
                    if (notices.isNotEmpty()) {
                        // 将通知列表转换为字符串，用"|"分隔
                        _noticeText.value = notices.joinToString("|") { it.content }
                    } else {
                        // 如果接口返回空数据，显示默认通知
                        _noticeText.value = defaultNotices
                    }
                } else {
                    // 如果接口失败，显示默认通知
                    _noticeText.value = defaultNotices
                }
            } catch (e: Exception) {
                // 如果接口异常，显示默认通知
                _noticeText.value = defaultNotices
            }
        }
    }

    /**
     * The save starts in viewModelScope and this method returns at once; callers get no result or
     * error back.
     */
    fun saveLastTab(tab: String) {
        viewModelScope.launch {
            preferencesManager.setLastTab(tab)
        }
    }

    /**
     * Likewise returns before the cache is cleared, and nothing reports completion.
     */
    fun clearVodPasswordCache() {
        viewModelScope.launch {
            vodRepository.clearPasswordCache()
        }
    }

}
