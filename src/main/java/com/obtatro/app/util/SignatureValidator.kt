/*
 * Reads the app's own signing certificates from the package manager and reports whether at least
 * one was found and none has empty bytes.
 */
package com.obtatro.app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

/**
 * APK 签名校验工具
 *
 * Valid when the package manager gives the app's signing certificates and none is empty.
 */
object SignatureValidator {
    fun verifySignature(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            // API 28 and above read the current signers from SigningInfo, which may be null; older
            // releases use the deprecated signatures array.
            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // isNullOrEmpty also smart-casts the array to non-null, so all runs only on a
            // non-empty array.
            !signatures.isNullOrEmpty() && signatures.all { it.toByteArray().isNotEmpty() }
        } catch (e: Exception) {
            // Any failure, such as the package lookup throwing, yields false instead of
            // propagating.
            false
        }
    }
}
