package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import coil3.network.ConnectivityChecker

object ConnectivityCheckerFactory : (Context) -> ConnectivityChecker {

    override fun invoke(context: Context): ConnectivityChecker {
        // Uses the application context, so the checker does not hold the caller's context.
        val appContext = context.applicationContext
        val connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)
        // Falls back to ConnectivityChecker.ONLINE when the service is missing, the network-state permission is not
        // granted, or building the checker throws.
        return if (connectivityManager != null &&
            PermissionHelper.checkPermission(appContext, "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                ConnectivityCheckerApi23(connectivityManager)
            } catch (e: Exception) {
                ConnectivityChecker.ONLINE
            }
        } else {
            ConnectivityChecker.ONLINE
        }
    }
}
