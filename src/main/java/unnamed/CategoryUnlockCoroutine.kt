@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.AlertDialog
import android.util.Base64
import android.widget.EditText
import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.live.LiveActivity
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class Continuation2(
    val category: LiveCategory,
    val activity: LiveActivity,
    val inputPassword: String,
    val categoryIndex: Int,
    val passwordDialog: Ref.ObjectRef<AlertDialog?>,
    val passwordInput: EditText,
    val categoryChannelDialog: Ref.ObjectRef<AlertDialog?>,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), TwoParamFunction {

    var savedPassword: Any? = null
    var savedDecrypted: Any? = null
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return Continuation2(category, activity, inputPassword, categoryIndex, passwordDialog, passwordInput, categoryChannelDialog, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as Continuation2).invokeSuspend(Result.success(UnitValue.INSTANCE))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspendResult = COROUTINE_SUSPENDED
        val o = result.value
        val label = this.label
        val category = this.category
        val activity = this.activity
        var password: String? = null

        // Resume points: label 1 follows the password fetch, labels 2, 3, 4 and 6 follow a
        // Main-thread action that ends the work, and label 5 follows the channel load for the
        // unlocked category.
        when (label) {
            0 -> {
                RuntimeHelpers.throwOnFailure(o)
                password = category.password
                // A password is fetched only when the category has none locally and has an xmlUrl.
                // Otherwise an empty password falls through to the notice below.
                if (password.isNullOrEmpty()) {
                    val xmlUrl = category.xmlUrl
                    if (!xmlUrl.isNullOrEmpty()) {
                        val viewModel = activity.`getViewModel$app`()
                        savedPassword = null
                        this.label = 1
                        val fetched = viewModel.getCategoryPassword_0E7RQCE(category.id, category.xmlUrl, this)
                        if (fetched === suspendResult) {
                            return suspendResult
                        }
                        // A failure outcome counts as no password.
                        password = (if (fetched is OutcomeFailure) null else fetched) as String?
                    }
                }
            }
            1 -> {
                RuntimeHelpers.throwOnFailure(o)
                val fetched = (o as Outcome).value
                password = (if (fetched is OutcomeFailure) null else fetched) as String?
            }
            2, 3, 4, 6 -> {
                RuntimeHelpers.throwOnFailure(o)
                return UnitValue.INSTANCE
            }
            5 -> RuntimeHelpers.throwOnFailure(o)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // Resuming at label 5 skips all checks and goes straight to the unlocked action.
        if (label != 5) {
            if (password.isNullOrEmpty()) {
                val notice = PasswordNoticeAction(activity, null, 1)
                // Saved fields are cleared before each suspension, so no password text is held
                // across it.
                savedPassword = null
                this.label = 2
                if (BuildersKt.withContext(Dispatchers.Main, notice, this) === suspendResult) {
                    return suspendResult
                }
                return UnitValue.INSTANCE
            }

            // 分类密码若为 Base64 密文则先解密，否则按明文使用
            val decrypted: String
            if (password.length != 0) {
                val trimmed = StringUtils.trim(password).toString()
                val whitespace = Pattern.compile("\\s")
                val compact = whitespace.matcher(trimmed).replaceAll("")
                val base64Pattern = Pattern.compile("^[A-Za-z0-9+/=]+$")
                // Only strings of Base64 characters at least 20 long are tried as ciphertext. If
                // decryption returns null or throws, the raw password is used instead.
                if (base64Pattern.matcher(compact).matches() && compact.length >= 20) {
                    decrypted = try {
                        val keyBytes = KeyProvider.keyBytes(KeyProvider.INSTANCE)
                        // Flag 2 is Base64.NO_WRAP. Whitespace was already stripped from compact.
                        val encoded = Base64.decode(compact, 2)
                        UrlDecryptor.decrypt(encoded, keyBytes) ?: password
                    } catch (e: Exception) {
                        password
                    }
                } else {
                    decrypted = password
                }
            } else {
                decrypted = password
            }

            // An empty decryption result gets its own notice, separate from the missing-password
            // case.
            if (decrypted.length == 0) {
                val notice = PasswordNoticeAction(activity, null, 2)
                savedPassword = null
                savedDecrypted = null
                this.label = 3
                if (BuildersKt.withContext(Dispatchers.Main, notice, this) === suspendResult) {
                    return suspendResult
                }
                return UnitValue.INSTANCE
            }

            // The match is exact. The typed input is not trimmed, although the stored value was
            // for the Base64 check.
            if (inputPassword != decrypted) {
                val wrongPassword = WrongPasswordAction(activity, passwordDialog, passwordInput, null)
                savedPassword = null
                savedDecrypted = null
                this.label = 4
                if (BuildersKt.withContext(Dispatchers.Main, wrongPassword, this) === suspendResult) {
                    return suspendResult
                }
                return UnitValue.INSTANCE
            }

            // The id is marked unlocked before the channel load, so it stays unlocked even if that
            // load throws.
            activity.unlockedCategoryIds.add(category.id)
            val viewModel = activity.`getViewModel$app`()
            savedPassword = null
            savedDecrypted = null
            this.label = 5
            if (viewModel.loadCategoryChannelsForIndex_gIAlu_s(categoryIndex, this) === suspendResult) {
                return suspendResult
            }
        }

        val unlocked = CategoryUnlockedAction(activity, categoryIndex, passwordDialog, categoryChannelDialog, null)
        savedPassword = null
        savedDecrypted = null
        this.label = 6
        if (BuildersKt.withContext(Dispatchers.Main, unlocked, this) === suspendResult) {
            return suspendResult
        }
        return UnitValue.INSTANCE
    }
}
