package com.obtatro.app.data.repository

import android.content.Context
import com.obtatro.app.data.api.DriveApi
import com.obtatro.app.data.local.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.DeviceIdentifier

@Singleton
class DriveReportRepository @Inject constructor(
    private val driveApi: DriveApi,
    private val okHttpClient: OkHttpClient,
    private val preferencesManager: PreferencesManager,
    @ApplicationContext private val context: Context
) {
    suspend fun report(): Result<String?> = withContext(Dispatchers.IO) {
        runCatching {
            // A stored serial number takes precedence over the derived device ID.
            val serialNumber = preferencesManager.getSerialNumber() ?: DeviceIdentifier.getDeviceId(context)

            // A failed lookup or an error status yields an empty string instead of failing, so the
            // report is still sent without an address. The lookup address is the setting
            // obtatro.ip_lookup_url (unset, the empty URL fails and no lookup is made).
            val ipAddress = withContext(Dispatchers.IO) {
                try {
                    val ipLookupUrl = System.getProperty("obtatro.ip_lookup_url").orEmpty()
                    okHttpClient.newCall(Request.Builder().url(ipLookupUrl).build())
                        .execute().use { if (it.isSuccessful) it.body?.string() ?: "" else "" }
                } catch (e: Exception) {
                    ""
                }
            }

            val response = driveApi.reportDrive(serialNumber, ipAddress)
            // use closes the body after reading it; a missing body makes the result null rather
            // than a failure.
            response.body()?.use { body ->
                body.string()
            }
        }
    }
}
