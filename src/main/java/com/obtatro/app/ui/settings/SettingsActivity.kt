/*
 * Presents the app's settings as a TV-style screen: a tab list chooses which of five prebuilt row
 * lists the content list shows, and a click on a content row is routed by row type to
 * toggleSwitch, handleSelect or handleClick. Those handlers write the new value into the
 * "settings" SharedPreferences with commit(). refreshCurrentList then rebuilds every list from
 * those preferences and resubmits the selected tab's list, so the stored preferences drive what
 * each row displays. The authorization rows start with placeholder text and are filled once a
 * coroutine reads the stored auth values. onCreate must build the lists and create both adapters
 * before anything indexes contentLists by tab.
 */
package com.obtatro.app.ui.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.util.FileLogUtil
import com.owen.tvrecyclerview.widget.TvRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.ActionItem
import unnamed.ActivitySettingsBinding
import unnamed.BaseActivity
import unnamed.ChoiceItem
import unnamed.DecodeConfig
import unnamed.DeviceTypes
import unnamed.HeaderItem
import unnamed.InfoItem
import unnamed.SettingsAdapter
import unnamed.SettingsItem
import unnamed.SwitchRow
import unnamed.TabAdapter
import unnamed.clearCacheBlock

@AndroidEntryPoint
class SettingsActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingsBinding
    /**
     * getSharedPreferences needs an attached context, so opening is deferred to the first read in
     * buildContentLists rather than at construction.
     */
    private val settingsPrefs by lazy { openSettingsPrefs(this) }

    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Scoped to this activity; here it is only asked for the remaining-days count shown beside the
     * expiry date.
     */
    private val viewModel: SettingsViewModel by viewModels()

    // The authorization rows show these; loadAuthInfoAndRefresh fills them from the stored values.
    private var authCodeText = "加载中…"
    private var serialNumberText = "加载中…"
    private var expireText = "—"

    lateinit var settingsAdapter: SettingsAdapter
    lateinit var tabAdapter: TabAdapter

    private val tabNames = listOf("授权信息", "播放器设置", "直播设置", "通用", "关于")
    /**
     * One list per tab, in the same order as tabNames, so tab position i shows contentLists[i];
     * every buildContentLists call empties and refills it.
     */
    val contentLists = mutableListOf<List<SettingsItem>>()

    /**
     * Each read uses the same default as the matching handler, so a missing key shows the same
     * label that the first toggle or cycle starts from.
     */
    private fun buildContentLists() {
        val picMode = settingsPrefs.getString("picture_mode", "original") ?: "original"
        val swDecode = settingsPrefs.getBoolean("player_software_decode", false)
        val liveTimeout = settingsPrefs.getInt("live_connect_timeout", 15)
        val netSpeed = settingsPrefs.getBoolean("live_show_net_speed", false)
        val chReverse = settingsPrefs.getBoolean("live_channel_reverse", false)
        val crossGroup = settingsPrefs.getBoolean("live_cross_group", false)
        val hideLocked = settingsPrefs.getBoolean("live_hide_password_categories", false)
        // The switch shows on for any positive stored delay, while toggleSwitch only ever stores 0
        // or 500.
        val hwCodecDelay = settingsPrefs.getInt("live_hw_codec_zap_delay_ms", 0) > 0
        val ijkLog = settingsPrefs.getBoolean("live_ijk_verbose_log", true)
        val volBoost = settingsPrefs.getInt("volume_boost", 0)
        val appLang = settingsPrefs.getString("app_language", "system") ?: "system"

        // Clearing first matters because refreshCurrentList calls this on every change; without it
        // the lists would keep growing and tab positions would keep pointing at the first,
        // outdated lists.
        contentLists.clear()

        // The auth texts are read when the list is built, so new values only appear after
        // loadAuthInfoAndRefresh triggers a rebuild.
        contentLists.add(listOf( // 授权信息
            HeaderItem("授权信息"),
            InfoItem("授权码", authCodeText),
            InfoItem("序列号", serialNumberText),
            InfoItem("到期日期", expireText)
        ))

        contentLists.add(listOf( // 播放器设置
            HeaderItem("播放器设置"),
            ChoiceItem("picture_mode", "画面设置",
                if (picMode == "fullscreen") "全屏" else "原始"),
            ChoiceItem("player_software_decode", "解码设置", if (swDecode) "软解" else "硬解"),
            ChoiceItem("volume_boost", "音量增强", volumeBoostLabel(volBoost)),
        ))

        contentLists.add(listOf( // 直播设置
            HeaderItem("直播设置"),
            ChoiceItem("live_connect_timeout", "连接超时", "${liveTimeout}秒"),
            SwitchRow("live_show_net_speed", "直播内显示网速", netSpeed),
            SwitchRow("live_hide_password_categories", "隐藏带密码的分类", hideLocked),
            ChoiceItem("live_channel_reverse", "频道顺序", if (chReverse) "反序" else "正序"),
            SwitchRow("live_cross_group", "跨组换台", crossGroup),
            SwitchRow("live_hw_codec_zap_delay_ms", "硬解换台释放等待", hwCodecDelay),
            SwitchRow("live_ijk_verbose_log", "直播IJK详细日志", ijkLog),
        ))

        contentLists.add(listOf( // 通用
            HeaderItem("通用"),
            ChoiceItem("app_language", "多语言", languageLabel(appLang)),
            ActionItem(),
        ))

        contentLists.add(listOf( // 关于
            HeaderItem("关于"),
            InfoItem("版本", "1.4.0 (40)"),
            InfoItem("免责声明", "本软件内所有视频均来源于网络自动采集，如涉及版权或其它问题请联系我们删除。"),
        ))
    }

    /**
     * Removes the dialog decor view's padding; it is called from the show listener, once the
     * dialog window exists.
     */
    private fun applyDialogSafeInset(dialog: AlertDialog) {
    dialog.window?.decorView?.setPadding(0, 0, 0, 0)
}

override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Order matters: contentLists must be filled and settingsAdapter created before setupTabs
        // submits contentLists[0] to it, and the tabs must exist before the auth refresh reads
        // tabAdapter.selected.
        buildContentLists()
        setupContentRecyclerView()
        setupTabs()
        setupBackButton()
        loadAuthInfoAndRefresh()
    }

    private fun setupBackButton() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnBack.setOnFocusChangeListener { v, hasFocus ->
            v.animate().scaleX(if (hasFocus) 1.08f else 1f)
                .scaleY(if (hasFocus) 1.08f else 1f)
                .setDuration(150)
                .start()
        }
    }

    private fun setupContentRecyclerView() {
        settingsAdapter = SettingsAdapter().apply {
            // focusEnabled follows DeviceTypes.isTablet for this activity.
            focusEnabled = DeviceTypes.isTablet(this@SettingsActivity)
        }
        binding.rvSettings.adapter = settingsAdapter
        binding.rvSettings.setOnItemListener(object : TvRecyclerView.OnItemListener {
            override fun onItemPreSelected(parent: TvRecyclerView, itemView: View?, position: Int) {}
            override fun onItemSelected(parent: TvRecyclerView, itemView: View?, position: Int) {}
            override fun onItemClick(parent: TvRecyclerView, itemView: View?, position: Int) {
                // getOrNull turns a stale or out-of-range position into a no-op; header and info
                // rows match no branch, so clicking them does nothing.
                when (val item = settingsAdapter.currentList.getOrNull(position)) {
                    is SwitchRow -> toggleSwitch(item)
                    is ChoiceItem -> handleSelect(item)
                    is ActionItem -> handleClick(item)
                }
            }
        })
    }

    private fun setupTabs() {
        tabAdapter = TabAdapter(tabNames) { position ->
            val items = contentLists.getOrNull(position)?.toList() ?: emptyList()
            settingsAdapter.submitList(items)
        }
        binding.rvTabs.adapter = tabAdapter
        binding.rvTabs.setOnItemListener(object : TvRecyclerView.OnItemListener {
            override fun onItemPreSelected(parent: TvRecyclerView, itemView: View?, position: Int) {}
            override fun onItemSelected(parent: TvRecyclerView, itemView: View?, position: Int) {
                tabAdapter.select(position)
            }
            override fun onItemClick(parent: TvRecyclerView, itemView: View?, position: Int) {
                tabAdapter.select(position)
            }
        })
        // Selects tab 0 and submits its list directly, so the first page is filled immediately.
        tabAdapter.select(0)
        settingsAdapter.submitList(contentLists[0].toList())
        binding.rvTabs.setSelection(0)
    }

    private fun loadAuthInfoAndRefresh() {
        // Runs in lifecycleScope, so it is cancelled with the activity. It stores the values in
        // fields and then rebuilds, because the rows copy those fields only when they are built.
        lifecycleScope.launch {
            authCodeText = preferencesManager.getAuthCode() ?: "—"
            serialNumberText = preferencesManager.getSerialNumber() ?: "—"
            val expireAt = preferencesManager.getAuthExpireAt()
            // A stored value of 0 or less means no expiry and keeps the dash. A positive value is
            // taken as epoch milliseconds, formatted as yyyy-MM-dd, and followed by the remaining
            // days from the view model in parentheses.
            if (expireAt > 0) {
                expireText = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(expireAt)) +
                    "（剩余${viewModel.getRemainingDays()}天）"
            }
            refreshCurrentList()
        }
    }

    /**
     * Rebuilds all five lists, not just the visible one, and resubmits the list at
     * tabAdapter.selected, so it is only valid after setupTabs has run.
     */
    private fun refreshCurrentList() {
        buildContentLists()
        settingsAdapter.submitList(contentLists[tabAdapter.selected].toList())
    }

    /**
     * Each branch reads the current value, writes its inverse with commit() so the rebuild below
     * already sees it, and picks the toast from the old value; an unknown id returns before the
     * refresh.
     */
    fun toggleSwitch(item: SwitchRow) {
        when (item.id) {
            "live_show_net_speed" -> {
                val enabled = settingsPrefs.getBoolean("live_show_net_speed", false)
                settingsPrefs.edit().putBoolean("live_show_net_speed", !enabled).commit()
                Toast.makeText(this, if (!enabled) "已开启直播内网速显示" else "已关闭", Toast.LENGTH_SHORT).show()
            }
            "live_cross_group" -> {
                val enabled = settingsPrefs.getBoolean("live_cross_group", false)
                settingsPrefs.edit().putBoolean("live_cross_group", !enabled).commit()
                Toast.makeText(this, if (!enabled) "已开启跨组换台" else "已关闭", Toast.LENGTH_SHORT).show()
            }
            "live_hide_password_categories" -> {
                val enabled = settingsPrefs.getBoolean("live_hide_password_categories", false)
                settingsPrefs.edit().putBoolean("live_hide_password_categories", !enabled).commit()
                Toast.makeText(this, if (!enabled) "已隐藏带密码的分类" else "已显示全部分类", Toast.LENGTH_SHORT).show()
            }
            "live_hw_codec_zap_delay_ms" -> {
                val delayMs = settingsPrefs.getInt("live_hw_codec_zap_delay_ms", 0)
                // Any positive stored delay, such as 200, turns the wait off to 0; zero or a
                // negative value turns it on at 500 ms.
                val newDelayMs = if (delayMs > 0) 0 else 500
                settingsPrefs.edit().putInt("live_hw_codec_zap_delay_ms", newDelayMs).commit()
                Toast.makeText(this, if (delayMs <= 0) "已开启硬解换台释放等待（${newDelayMs}ms）" else "已关闭硬解换台释放等待", Toast.LENGTH_SHORT).show()
            }
            "live_ijk_verbose_log" -> {
                val enabled = settingsPrefs.getBoolean("live_ijk_verbose_log", true)
                settingsPrefs.edit().putBoolean("live_ijk_verbose_log", !enabled).commit()
                // The log directory is prepared whether logging was just turned on or off.
                DecodeConfig.prepareLogDir(this)
                Toast.makeText(this, if (!enabled) "已开启直播IJK日志 → Android/data/.../files/logs/live_ijk.log" else "已关闭直播IJK日志", Toast.LENGTH_SHORT).show()
            }
            else -> return
        }
        refreshCurrentList()
    }

    /**
     * Unlike toggleSwitch, each branch calls refreshCurrentList itself, and an unmatched id does
     * nothing at all.
     */
    fun handleSelect(item: ChoiceItem) {
        when (item.id) {
            "picture_mode" -> {
                val cur = settingsPrefs.getString("picture_mode", "original") ?: "original"
                val newVal = if (cur == "fullscreen") "original" else "fullscreen"
                settingsPrefs.edit().putString("picture_mode", newVal).commit()
                refreshCurrentList()
                Toast.makeText(this, if (newVal == "fullscreen") "已设为全屏（返回直播/点播立即生效）" else "已设为原始比例（返回直播/点播立即生效）", Toast.LENGTH_SHORT).show()
            }
            "player_software_decode" -> {
                val cur = settingsPrefs.getBoolean("player_software_decode", false)
                val newVal = !cur
                settingsPrefs.edit().putBoolean("player_software_decode", newVal).commit()
                refreshCurrentList()
                Toast.makeText(this, if (newVal) "已开启软解（IJK 内核下生效），返回直播或换台后生效" else "已关闭软解，使用硬解（IJK 内核下生效），返回直播或换台后生效", Toast.LENGTH_SHORT).show()
            }
            "volume_boost" -> {
                // Steps through fixed levels in a cycle: a stored 9 is index 3, and (3+1)%4 = 0
                // gives 0 (off). An unlisted value such as 4 has index -1, is treated as 0, and
                // moves to 3.
                val boosts = listOf(0, 3, 6, 9)
                val cur = settingsPrefs.getInt("volume_boost", 0)
                val idx = boosts.indexOf(cur).let { if (it < 0) 0 else it }
                val newBoost = boosts[(idx + 1) % boosts.size]
                settingsPrefs.edit().putInt("volume_boost", newBoost).commit()
                refreshCurrentList()
                Toast.makeText(this, "已设置 ${volumeBoostLabel(newBoost)}（返回直播立即生效）", Toast.LENGTH_SHORT).show()
            }
            "app_language" -> {
                // langs and labels are parallel, so the dialog's chosen index which selects the
                // code from langs; an unknown stored code preselects the first entry.
                val langs = listOf("system", "zh", "en")
                val labels = arrayOf("跟随系统", "简体中文", "English")
                val cur = settingsPrefs.getString("app_language", "system") ?: "system"
                val curIdx = langs.indexOf(cur).let { if (it >= 0) it else 0 }
                val builder = AlertDialog.Builder(this)
                builder.setTitle("多语言")
                // After saving, this updates the row, rebuilds the lists and closes the dialog
                // before applyLocale, which recreates the activity for "zh" or "en"; onCreate then
                // rebuilds the lists from the stored preferences.
                builder.setSingleChoiceItems(labels, curIdx) { dialog, which ->
                    val newVal = langs[which]
                    settingsPrefs.edit().putString("app_language", newVal).commit()
                    item.value = languageLabel(newVal)
                    refreshCurrentList()
                    dialog.dismiss()
                    applyLocale(newVal)
                    Toast.makeText(this, "已设置，部分界面需重启应用生效", Toast.LENGTH_SHORT).show()
                }
                builder.setNegativeButton("取消", null)
                val dialog = builder.create()
                // The padding is applied in the show listener, after the dialog window has been
                // created.
                dialog.setOnShowListener { applyDialogSafeInset(dialog) }
                dialog.show()
            }
            "live_channel_reverse" -> {
                val cur = settingsPrefs.getBoolean("live_channel_reverse", false)
                settingsPrefs.edit().putBoolean("live_channel_reverse", !cur).commit()
                refreshCurrentList()
                Toast.makeText(this, if (!cur) "已设为反序" else "已设为正序", Toast.LENGTH_SHORT).show()
            }
            "live_connect_timeout" -> {
                // Cycles through the listed seconds: the default 15 is index 2 and moves to 20, 30
                // wraps to 5, and an unlisted value such as 25 is treated as index 0 and moves to
                // 10.
                val vals = listOf(5, 10, 15, 20, 30)
                val cur = settingsPrefs.getInt("live_connect_timeout", 15)
                val idx = vals.indexOf(cur).let { if (it < 0) 0 else it }
                val newVal = vals[(idx + 1) % vals.size]
                settingsPrefs.edit().putInt("live_connect_timeout", newVal).commit()
                refreshCurrentList()
                Toast.makeText(this, "已设置为 ${newVal}秒", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only the two known ids act; any other id is ignored. clearCacheBlock(this) supplies the
     * coroutine body run in lifecycleScope.
     */
    fun handleClick(item: ActionItem) {
        when (item.id) {
            "clear_cache" -> {
                lifecycleScope.launch(block = clearCacheBlock(this))
            }
            "view_logs" -> {
                Toast.makeText(this, "日志目录：\n${FileLogUtil.getUserVisibleLogPaths(this)}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The listed levels have fixed labels. Other positive values are formatted the same way, for
     * example 12 becomes "+12 dB", and zero or negative values show the off label.
     */
    private fun volumeBoostLabel(dB: Int): String = when (dB) {
        0 -> "关闭"
        3 -> "+3 dB"
        6 -> "+6 dB"
        9 -> "+9 dB"
        else -> if (dB > 0) "+$dB dB" else "关闭"
    }

    /**
     * Any code other than "zh" or "en", including "system", shows the follow-system label.
     */
    private fun languageLabel(code: String): String = when (code) {
        "zh" -> "简体中文"
        "en" -> "English"
        else -> "跟随系统"
    }

    /**
     * Choosing "system" saves the value but does not recreate the activity.
     */
    private fun applyLocale(code: String) {
        if (code == "zh" || code == "en") recreate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back always finishes this screen and consumes the key; other keys go to the default
            // handling.
            KeyEvent.KEYCODE_BACK -> { finish(); true }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        /** The body of [settingsPrefs]' lazy initializer, as SwitchedSupplier kind 21 calls it. */
        @JvmStatic
        fun openSettingsPrefs(activity: SettingsActivity): android.content.SharedPreferences =
            activity.getSharedPreferences("settings", MODE_PRIVATE)
    }
}
