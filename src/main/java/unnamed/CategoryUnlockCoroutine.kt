/*
 * Verifies a typed password for a locked live category and unlocks the category on a match. The
 * password comes from the category itself or, failing that, from the view model using xmlUrl, and
 * it is decrypted when it looks like Base64. Each outcome is posted to Dispatchers.Main: a toast,
 * wrong-password handling, or dismissing the dialog and popup.
 */
package unnamed

import android.app.AlertDialog
import android.util.Base64
import android.widget.EditText
import android.widget.PopupWindow
import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.live.LiveActivity
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks [inputPassword] against the category's password and unlocks the category: its id joins
 * the activity's unlocked ids, its channels are loaded, the lists are committed to it and the
 * password dialog and [channelPopup] are dismissed.
 */
fun categoryUnlockBlock(
    category: LiveCategory,
    activity: LiveActivity,
    inputPassword: String,
    categoryIndex: Int,
    passwordDialog: Ref.ObjectRef<AlertDialog?>,
    passwordInput: EditText,
    channelPopup: Ref.ObjectRef<PopupWindow?>
): suspend CoroutineScope.() -> Unit = block@{
    var password: String? = category.password
    if (password.isNullOrEmpty()) {
        val xmlUrl = category.xmlUrl
        if (!xmlUrl.isNullOrEmpty()) {
            password = activity.viewModel.getCategoryPassword(category.id, xmlUrl).getOrNull()
        }
    }

    // If there is no stored or fetched password, a toast of kind 1 is shown and nothing is
    // unlocked. A failed fetch counts here too, because getOrNull turns it into null.
    if (password.isNullOrEmpty()) {
        withContext(Dispatchers.Main, LiveActivityToastAction(activity, 1))
        return@block
    }

    // 分类密码若为 Base64 密文则先解密，否则按明文使用
    val decrypted: String
    val trimmed = password.trim()
    val whitespace = Pattern.compile("\\s")
    val compact = whitespace.matcher(trimmed).replaceAll("")
    val base64Pattern = Pattern.compile("^[A-Za-z0-9+/=]+$")
    // After whitespace is stripped, only a string of Base64 characters at least 20 long is
    // decrypted; a short or non-Base64 value like 1234 is compared as is. An exception or a null
    // decrypt result falls back to the original, untrimmed password.
    if (base64Pattern.matcher(compact).matches() && compact.length >= 20) {
        decrypted = try {
            val keyBytes = KeyProvider.getKey()
            // Whitespace was already stripped from compact.
            val encoded = Base64.decode(compact, Base64.NO_WRAP)
            UrlDecryptor.decrypt(encoded, keyBytes) ?: password
        } catch (e: Exception) {
            password
        }
    } else {
        decrypted = password
    }

    if (decrypted.length == 0) {
        withContext(Dispatchers.Main, LiveActivityToastAction(activity, 2))
        return@block
    }

    // The comparison is exact and case-sensitive, and no trimming is applied to the input here.
    if (inputPassword != decrypted) {
        withContext(Dispatchers.Main, WrongPasswordAction(activity, passwordDialog, passwordInput))
        return@block
    }

    activity.unlockedCategoryIds.add(category.id)
    activity.viewModel.loadCategoryChannelsForIndex(categoryIndex)

    withContext(Dispatchers.Main, LiveDismissPopupsAction(activity, categoryIndex, channelPopup, passwordDialog))
}
