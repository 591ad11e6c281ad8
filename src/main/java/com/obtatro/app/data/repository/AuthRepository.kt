package com.obtatro.app.data.repository

import android.content.Context
import com.google.gson.Gson
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.auth.AuthResponse
import com.obtatro.app.util.StringObfuscator
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.DeviceIdentifier

/**
 * Asks the licence server (`auth/verify` under the base URL) whether a code is valid for this
 * device, and keeps a granted code, the serial number and the expiry in [PreferencesManager].
 * The server answers [AuthResponse]; only the status "success" grants.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) {
    private val client by lazy { OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build() }
    private val gson = Gson()

    suspend fun hasLocalAuthInfo(): Boolean = !preferencesManager.getAuthCode().isNullOrBlank()

    /**
     * Checks the stored code again. A transport failure is a failure (the caller retries); a
     * refusal is [AuthResult.Error].
     */
    suspend fun verifyAuthorization(): Result<AuthResult> {
        val code = preferencesManager.getAuthCode()
        if (code.isNullOrBlank()) return Result.success(AuthResult.Error("请输入授权码"))
        return ask(code)
    }

    suspend fun validateAuthCode(code: String): AuthResult =
        ask(code.trim()).getOrElse { AuthResult.Error("网络错误，请重试") }

    suspend fun getRemainingDays(): Long {
        val left = preferencesManager.getAuthExpireAt() - System.currentTimeMillis()
        return if (left > 0) TimeUnit.MILLISECONDS.toDays(left) else 0L
    }

    suspend fun logout() = preferencesManager.clearAll()

    private suspend fun ask(code: String): Result<AuthResult> = withContext(Dispatchers.IO) {
        val serial = preferencesManager.getSerialNumber() ?: DeviceIdentifier.getDeviceId(context)
        val request = Request.Builder()
            .url(StringObfuscator.getBaseUrl() + "auth/verify")
            .post(FormBody.Builder().add("code", code).add("serialNumber", serial).build())
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val answer = runCatching { gson.fromJson(response.body?.string(), AuthResponse::class.java) }.getOrNull()
                    ?: return@withContext Result.success(AuthResult.Error("授权失败 (HTTP ${response.code})"))
                if (response.isSuccessful && answer.status == "success") {
                    val days = answer.remainingDays ?: 0L
                    preferencesManager.setAuthCode(code)
                    preferencesManager.setSerialNumber(serial)
                    preferencesManager.setAuthExpireAt(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days))
                    Result.success(AuthResult.Success(answer.message, days))
                } else {
                    Result.success(AuthResult.Error(answer.message))
                }
            }
        } catch (e: IOException) {
            Result.failure(e)
        }
    }
}
