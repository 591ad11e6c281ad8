/*
 * Requests upgrade info from UpgradeApi on the IO dispatcher and turns the raw response text into
 * an UpgradeResponse through UpgradeParser. Non-2xx responses and thrown exceptions become
 * failures, while a missing body, blank text or an HTML or login page yields a success with an
 * empty list.
 */
package com.obtatro.app.data.repository

import com.obtatro.app.data.api.UpgradeApi
import com.obtatro.app.data.model.upgrade.UpgradeResponse
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.UpgradeParser

@Singleton
class UpgradeRepository @Inject constructor(
    private val upgradeApi: UpgradeApi
) {
    suspend fun checkUpgrade(): Result<UpgradeResponse> = withContext(Dispatchers.IO) {
        try {
            val response = upgradeApi.getUpgradeInfo()
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP ${response.code()} ${response.message()}"))
            }

            val body = response.body() ?: return@withContext Result.success(UpgradeResponse(emptyList()))
            // The body is read whole as a string so it can be screened before parsing.
            val raw = body.string()
            if (raw.isBlank()) {
                return@withContext Result.success(UpgradeResponse(emptyList()))
            }

            val trimmed = raw.trimStart()
            // The login checks search the whole untrimmed text, so any body that contains "login"
            // in any letter case is treated as having no upgrades.
            if (trimmed.startsWith("<!DOCTYPE html>", ignoreCase = true) ||
                trimmed.startsWith("<html", ignoreCase = true) ||
                raw.contains("登录", ignoreCase = true) ||
                raw.contains("login", ignoreCase = true)
            ) {
                // An HTML or login page came back instead of upgrade data; report no upgrades.
                return@withContext Result.success(UpgradeResponse(emptyList()))
            }

            Result.success(UpgradeResponse(UpgradeParser.parse(raw)))
        } catch (e: IOException) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
