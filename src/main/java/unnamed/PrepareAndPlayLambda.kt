/*
 * Prepares a live channel's stream URI for playback on a LiveActivity. It lazily creates the
 * player and rewrites valid URLs so that any token or jwt query parameters are replaced by one
 * device token. It then logs a redacted copy and passes the result to prepareAndPlayAtUri. The
 * request sequence is checked before and after the rewrite, so a newer play request supersedes
 * this one.
 */
package unnamed

import android.net.Uri

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.ui.live.LiveActivity

import kotlinx.coroutines.CoroutineScope

object PrepareAndPlayLambda {

    suspend operator fun LiveActivity.invoke(
        scope: CoroutineScope,
        channel: Channel,
        uri: String,
        requestSeq: Long
    ) {
        // A newer request has changed playRequestSeq, so this one is stale.
        if (requestSeq != playRequestSeq.get()) return
        if (!playerCreated) {
            ensurePlayerCreated()
        }
        // Creation may still fail, and there is no player to prepare.
        if (!playerCreated) return

        var preparedUri = uri
        var loggedUri: String? = null
        if (isValidPlayUrl(preparedUri)) {
            // The stored serial number is used, or the device id when none is stored.
            val tokenValue = preferencesManager.getSerialNumber() ?: DeviceIdentifier.getDeviceId(this)
            preparedUri = preparedUri.trim()
            if (isValidPlayUrl(preparedUri)) {
                val mediaUri = Uri.parse(preparedUri)
                val builder = mediaUri.buildUpon().clearQuery()
                // Drop any existing auth parameters; the device token is appended below
                for (paramName in mediaUri.queryParameterNames) {
                    // Names match case-insensitively, so ?a=1&Token=x&jwt=y keeps only a=1 before
                    // the new token is added.
                    if (!paramName.equals("token", ignoreCase = true) &&
                        !paramName.equals("jwt", ignoreCase = true)
                    ) {
                        for (paramValue in mediaUri.getQueryParameters(paramName)) {
                            builder.appendQueryParameter(paramName, paramValue)
                        }
                    }
                }
                // The logged copy carries the literal "redacted" instead of the real token.
                loggedUri = builder.build().buildUpon()
                    .appendQueryParameter("token", "redacted")
                    .build()
                    .toString()
                builder.appendQueryParameter("token", tokenValue)
                preparedUri = builder.build().toString()
            }
        }
        if (requestSeq != playRequestSeq.get()) return
        val logTag = "iptv_prepare"
        // An unrewritten URI is logged as is, cut to 160 characters.
        val logMessage = "uri=" + (loggedUri ?: preparedUri).take(160)
        DebugLogger.logZap(this, requestSeq, logTag, logMessage)
        prepareAndPlayAtUri(channel, preparedUri, requestSeq)
    }
}
