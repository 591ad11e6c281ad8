/*
 * Drives LiveActivity end to end under Robolectric. StandInServer serves the category and channel
 * XML, the notices and the media, and per-test overrides change a category's channels or empty the
 * notices. Each test opens the screen with window focus and waits for the first rendered channel.
 * It then acts through remote keys dispatched via the view root, or through the activity's
 * selection methods. Settings go into the "settings" preferences before the screen or the next key
 * reads them.
 */
package com.obtatro.app

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.live.LiveActivity
import java.time.Duration
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@Config(shadows = [PlayerSurfaceShadow::class])
class LiveTest : AppTest() {

    @Before
    fun clean() {
        StandInServer.reset()
    }

    /**
     * commit() writes synchronously, so the value is on disk before the next key or open reads it.
     */
    private fun settings(vararg pairs: Pair<String, Boolean>) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().apply {
            pairs.forEach { (k, v) -> putBoolean(k, v) }
        }.commit()
    }

    /** Opens the screen (its window has the input focus) and waits until its first channel renders. */
    private fun open(): ActivityController<LiveActivity> {
        val controller = Robolectric.buildActivity(LiveActivity::class.java).setup().windowFocusChanged(true)
        // Waits for a rendered frame, not only a chosen channel, so tests start with playback
        // under way.
        waitUntil { controller.get().currentChannel != null && controller.get().firstFrameRendered }
        return controller
    }

    private val LiveActivity.dataSource get() = liveIjkPlayer.getIjkPlayer()?.dataSource.orEmpty()
    private fun LiveActivity.category(i: Int) = categoryAdapter.getItem(i) as LiveCategory
    private fun LiveActivity.channelNames() =
        (0 until channelAdapter.itemCount).map { (channelAdapter.getItem(it) as Channel).name }

    /**
     * Playing means the channel is current, a frame has rendered and the source is the server's
     * media/ path.
     */
    private fun LiveActivity.waitPlaying(name: String) =
        waitUntil { currentChannel?.name == name && firstFrameRendered && dataSource.contains("media/") }

    /** A key as the window gets it: an arrow that no view takes moves the focus. */
    private fun LiveActivity.key(action: Int, code: Int) = window.decorView.viewRootImpl.dispatchInputEvent(KeyEvent(action, code))

    /**
     * Inside, press(window, ...) resolves to AppTest's member, which idles the looper after every
     * key.
     */
    private fun LiveActivity.press(vararg codes: Int) = press(window, *codes)

    /** OK held past the long-press timeout. */
    private fun LiveActivity.longPressOk() {
        // Only the down is sent first. Moving the looper's clock 100 ms past the long-press
        // timeout lets the pending long press run before the up.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun categoriesStartWithFavouritesAndACategoryShowsItsChannels() {
        val activity = open().get()
        // Index 0 is the favourites group, ahead of the server's categories.
        assertEquals("我的收藏", activity.category(0).name)
        // Indices 1 to 5 follow the server's list in order, including the three password
        // categories that the next test hides.
        assertEquals(listOf("央视", "卫视", "加密频道", "付费频道", "未设密码"), (1..5).map { activity.category(it).name })
        // selectCategoryGroup takes the adapter index, so 2 is 卫视.
        activity.selectCategoryGroup(2)
        waitUntil { activity.channelNames() == listOf("湖南卫视", "浙江卫视") }
    }

    @Test
    fun hiddenPasswordCategoriesAreLeftOut() {
        settings("live_hide_password_categories" to true)
        val activity = open().get()
        // The three password categories are gone, leaving favourites and the two open ones.
        assertEquals(listOf("我的收藏", "央视", "卫视"), (0 until activity.categoryAdapter.itemCount).map { activity.category(it).name })
    }

    @Test
    fun aChannelPlaysWithTheSerialNumberAsToken() {
        // Committed before opening, so start-up finds the serial number under "auth.serialNumber"
        // in the plain prefs file.
        app.getSharedPreferences("obtatro_plain_prefs", Context.MODE_PRIVATE).edit().putString("auth.serialNumber", "SN-T3").commit()
        // The URL already carries jwt and token; &amp; becomes & once the XML is parsed.
        StandInServer.overrides["live/cat_2.xml"] = """<categories><category id="2" name="卫视">
            <channel id="201" channelId="201" name="湖南卫视" url="{base}media/hunan.m3u8?jwt=a&amp;q=1&amp;token=old" /></category></categories>"""
        val activity = open().get()
        // The first channel's URL, which has no query of its own, gets "?token=SN-T3".
        assertEquals(StandInServer.baseUrl + "media/cctv1.m3u8?token=SN-T3", activity.dataSource)
        activity.selectCategoryGroup(2)
        waitUntil { activity.channelNames() == listOf("湖南卫视") }
        activity.syncChannel(0, true)
        activity.waitPlaying("湖南卫视")
        // "hunan.m3u8?jwt=a&q=1&token=old" becomes "hunan.m3u8?q=1&token=SN-T3": jwt is dropped, q
        // is kept and the old token is replaced at the end.
        assertEquals(StandInServer.baseUrl + "media/hunan.m3u8?q=1&token=SN-T3", activity.dataSource)
        assertTrue(activity.liveTrackController != null) // set when the player reported prepared
    }

    @Test
    fun aStreamUrlEncryptedWithGcmPlaysEvenWhenItsBytesPassTheCbcPaddingCheck() {
        // The AES key comes base64-encoded from a system property.
        val key = SecretKeySpec(Base64.getDecoder().decode(System.getProperty("obtatro.stream_key")), "AES")
        // The URL's length makes the message a whole number of CBC blocks; about one nonce in 256 passes CBC's padding.
        val url = (StandInServer.baseUrl + "media/gcm.m3u8?q=").let { it.padEnd(it.length + (20 - it.length % 16) % 16, 'x') }
        val cbc = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Counters 0, 1, 2, … are written into the nonce's first two bytes. Counting stops at the
        // first message that, read as a CBC IV plus ciphertext under the same key, decrypts
        // without a padding error; runCatching turns each failure into a skip.
        val message = generateSequence(0) { it + 1 }.map { n ->
            val nonce = ByteArray(12).also { it[0] = n.toByte(); it[1] = (n shr 8).toByte() }
            nonce + Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, nonce)) }.doFinal(url.toByteArray())
        }.first { m -> runCatching { cbc.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(m, 0, 16)); cbc.doFinal(m, 16, m.size - 16) }.isSuccess }
        // The chosen message, base64-encoded, becomes the channel's url attribute.
        StandInServer.overrides["live/cat_2.xml"] = """<categories><category id="2" name="卫视">
            <channel id="201" channelId="201" name="湖南卫视" url="${Base64.getEncoder().encodeToString(message)}" /></category></categories>"""
        val activity = open().get()
        activity.selectCategoryGroup(2)
        waitUntil { activity.channelNames() == listOf("湖南卫视") }
        activity.syncChannel(0, true)
        activity.waitPlaying("湖南卫视")
        // startsWith shows the GCM plaintext was played, while leaving room for the token the app
        // appends.
        assertTrue(activity.dataSource.startsWith(url))
    }

    @Test
    fun twoCategoriesLoadingAtOnceBothKeepTheirChannels() {
        // Adds a third category, 地方, at adapter index 3 with its own file.
        StandInServer.overrides["live/categories.xml"] = """<categories><category id="1" name="央视" xmlUrl="live/cat_1.xml" />
            <category id="2" name="卫视" xmlUrl="live/cat_2.xml" /><category id="6" name="地方" xmlUrl="live/cat_6.xml" /></categories>"""
        StandInServer.overrides["live/cat_6.xml"] = """<categories><category id="6" name="地方">
            <channel id="601" channelId="601" name="北京卫视" url="{base}media/beijing.m3u8" /></category></categories>"""
        val activity = open().get()
        activity.selectCategoryGroup(2)
        // Selected right after 2 without waiting, so both loads run at once.
        activity.selectCategoryGroup(3)
        // The screen shows the last choice, while the view model still keeps 卫视's two channels.
        waitUntil { activity.channelNames() == listOf("北京卫视") && activity.viewModel.getChannelsForCategory(2).size == 2 }
    }

    @Test
    fun anInvalidOrFailingStreamIsReported() {
        StandInServer.overrides["live/cat_2.xml"] = """<categories><category id="2" name="卫视">
            <channel id="201" channelId="201" name="坏台" url="http:///bad.m3u8" />
            <channel id="202" channelId="202" name="无址" url="ftp://x" /></category></categories>"""
        val activity = open().get()
        activity.selectCategoryGroup(2)
        waitUntil { activity.channelNames().size == 2 }
        activity.syncChannel(0, true)
        waitUntil { ShadowToast.getTextOfLatestToast() == "播放失败：坏台（1/-1004）" }
        assertFalse(activity.firstFrameRendered)
        activity.syncChannel(1, true)
        assertEquals("无效的播放地址", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun zapsInTheGroupAcrossGroupsAndReversedAndJumpsByNumber() {
        val activity = open().get()
        // Fullscreen with the lists hidden, so arrows and channel keys zap instead of moving list
        // focus.
        activity.hideListsAndShowFullscreen()
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.waitPlaying("CCTV-2")
        // From CCTV-2, UP steps back to CCTV-1 and CHANNEL_DOWN steps back again, wrapping to the
        // group's last channel.
        activity.press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_DOWN)
        activity.waitPlaying("CCTV-3") // wraps inside the group
        settings("live_cross_group" to true)
        // With live_cross_group on, CHANNEL_UP past the group's last channel goes on to the next
        // group's first.
        activity.press(KeyEvent.KEYCODE_CHANNEL_UP)
        activity.waitPlaying("湖南卫视")
        settings("live_channel_reverse" to true)
        // Reversed, DOWN steps back across the group boundary to CCTV-3.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.waitPlaying("CCTV-3")
        // Digits collect in tvChannelInput; 1.5 s of looper time later the screen jumps to 202,
        // 浙江卫视.
        activity.press(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2)
        assertEquals("202", activity.binding.tvChannelInput.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        activity.waitPlaying("浙江卫视")
        // 99 matches no channel, so the jump ends in a toast.
        activity.press(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("未找到频道 99", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withHardwareDecodingAZapStartsAfterTheStoredDelay() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("live_hw_codec_zap_delay_ms", 500).commit()
        // No notice: each frame of its scrolling moves Robolectric's clock on, at times past the delay.
        StandInServer.overrides["notices.json"] = "[]"
        val activity = open().get()
        activity.hideListsAndShowFullscreen()
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // At 300 ms cctv1 is still the source; 200 ms more reaches the 500 ms delay, and CCTV-2
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(activity.dataSource.contains("cctv1"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        activity.waitPlaying("CCTV-2")
    }

    @Test
    fun reopeningRestoresTheLastCategoryChannelAndPane() {
        // No notice: its 20 s slide would run Robolectric's clock past the lists' auto-hide.
        StandInServer.overrides["notices.json"] = "[]"
        val first = open()
        first.get().selectCategoryGroup(2)
        waitUntil { first.get().channelNames().size == 2 }
        first.get().syncChannel(1, true)
        first.get().waitPlaying("浙江卫视")
        // The category pane at index 2 gets focus, and this is the pane to be restored.
        first.get().focusCategoryPane(2)
        // The screen pauses and stops, gets 300 ms for the work that follows, and is then
        // destroyed before a fresh controller reopens it.
        first.pause().stop()
        settle(300)
        first.destroy()
        val activity = open().get()
        activity.waitPlaying("浙江卫视")
        // Category index, playing channel and focused pane all come back.
        assertEquals(2, activity.displayedCategoryIndex)
        assertTrue(activity.binding.groupList.hasFocus())
    }

    @Test
    fun theDpadMovesBetweenThePanesAndBackHidesTheListsThenLeaves() {
        StandInServer.overrides["notices.json"] = "[]"
        val activity = open().get()
        // Focus starts on the category list, and each RIGHT goes one pane further, into the guide.
        activity.focusCategoryPane(1)
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(activity.binding.channelList.hasFocus())
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(activity.isEpgVisible)
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT)
        assertFalse(activity.isEpgVisible)
        assertTrue(activity.binding.groupList.hasFocus())
        activity.press(KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, activity.binding.listsPanel.visibility)
        assertFalse(activity.isFinishing)
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theOpenedScreenFocusesThePlayingChannelAndAnUnvisitedCategoryKeepsTheFocus() {
        StandInServer.overrides["notices.json"] = "[]"
        val activity = open().get()
        assertTrue(activity.binding.channelList.hasFocus())
        assertEquals(0, activity.channelAdapter.focusedIndex)
        // LEFT moves to the categories and DOWN to 卫視: its channels load while focus stays on the
        // group list.
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN)
        waitUntil { activity.channelNames() == listOf("湖南卫视", "浙江卫视") }
        assertTrue(activity.binding.groupList.hasFocus())
    }

    @Test
    fun rightMovesThroughTheChannelsProgrammesAndLeftReturns() {
        StandInServer.overrides["notices.json"] = "[]"
        val activity = open().get()
        val list = activity.binding.epgList
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        waitUntil { list.hasFocus() }
        // Noting the first focused row keeps the DOWN check true whichever programme the panel
        // focused.
        val row = list.getChildAdapterPosition(list.focusedChild)
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(row + 1, list.getChildAdapterPosition(list.focusedChild))
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertFalse(activity.isEpgVisible)
        assertTrue(activity.areListsVisible && activity.binding.channelList.hasFocus())
    }

    private fun LiveActivity.enterPassword(categoryIndex: Int, password: String) {
        selectCategoryGroup(categoryIndex)
        // A locked category opens a password dialog, which is the latest AlertDialog here.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<TextView>(R.id.etCategoryPassword).text = password
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aLockedCategoryOpensOnlyWithItsPassword() {
        val activity = open().get()
        activity.enterPassword(3, "0000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(3L in activity.unlockedCategoryIds)
        assertEquals(emptyList<String>(), activity.channelNames())
        // The same dialog is still open after the wrong entry, so the right code goes into it;
        // success closes it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.etCategoryPassword).text = "1234"
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.channelNames() == listOf("加密一台") }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun anEncryptedPasswordIsDecryptedAndAMissingOneIsReported() {
        val activity = open().get()
        // Index 4's password is stored encrypted and still opens with 5678.
        activity.enterPassword(4, "5678")
        waitUntil { activity.channelNames() == listOf("付费一台") }
        // Index 5 has no password to compare against, so even an empty entry is refused with a
        // configuration error.
        activity.enterPassword(5, "")
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码配置错误" }
        assertFalse(5L in activity.unlockedCategoryIds)
    }

    @Test
    fun aLongOkOnAChannelAddsItToMyFavouritesAndAnotherRemovesIt() {
        StandInServer.overrides["notices.json"] = "[]"
        val activity = open().get()
        // DOWN moves focus to CCTV-2 without playing it; the long OK then acts on that row.
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.longPressOk()
        waitUntil { activity.category(0).channels.map { it.name } == listOf("CCTV-2") }
        assertEquals("已收藏：CCTV-2", ShadowToast.getTextOfLatestToast())
        assertEquals("CCTV-1", activity.currentChannel?.name) // a long OK doesn't play
        // A second long OK on the same row removes it again.
        activity.longPressOk()
        waitUntil { activity.category(0).channels.isEmpty() }
    }

    @Test
    fun aTrackChoiceReachesThePlayer() {
        val activity = open().get()
        activity.hideListsAndShowFullscreen()
        activity.press(KeyEvent.KEYCODE_MENU)
        // The menu popup's content is a ScrollView holding one column of rows.
        val rows = ((activity.popupWindow!!.contentView as ScrollView).getChildAt(0) as ViewGroup)
        val subtitle = (0 until rows.childCount).map { rows.getChildAt(it) }.last { it.isClickable }
        // Nothing of that track type is selected at first (-1); the click selects track 2.
        assertEquals(-1, activity.liveIjkPlayer.getIjkPlayer()!!.getSelectedTrack(3))
        subtitle.performClick()
        assertEquals(2, activity.liveIjkPlayer.getIjkPlayer()!!.getSelectedTrack(3))
    }

    @Test
    fun theLiveNoticeAndTheNetSpeedShow() {
        settings("live_show_net_speed" to true)
        val activity = open().get()
        waitUntil { activity.binding.tvNotice.text.toString() == "直播公告：节目时间调整" }
        assertEquals(View.VISIBLE, activity.binding.tvNotice.visibility)
        assertEquals(View.VISIBLE, activity.binding.netSpeedView.visibility)
    }

    @Test
    fun stopReleasesThePlayerAndResumeReloadsTheChannel() {
        val controller = open()
        val activity = controller.get()
        controller.pause().stop()
        // After stop, the player is released and the background stop is recorded; resume then
        // plays CCTV-1 again.
        waitUntil { activity.liveIjkPlayer.getIjkPlayer() == null && activity.stoppedPlaybackForBackground }
        controller.restart().resume()
        activity.waitPlaying("CCTV-1")
    }
}
