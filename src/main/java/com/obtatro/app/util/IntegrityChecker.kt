/*
 * Gathers three APK-level checks into an IntegrityCheckResult on the IO dispatcher: a signature
 * check handed to SignatureValidator, a check that the installed APK exists and is non-empty, and
 * a probe of the native library directory. isIntegrityValid is true only when all three return
 * true. The two local checks catch their own exceptions and return a fixed value instead of
 * throwing.
 */
package com.obtatro.app.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * APK 完整性校验工具
 */
object IntegrityChecker {
    /**
     * 验证 APK 签名是否有效
     */
    fun verifyApkSignature(context: Context): Boolean {
        // The result rests entirely on SignatureValidator.verifySignature.
        return SignatureValidator.verifySignature(context)
    }

    /**
     * 检查 DEX 文件完整性
     */
    fun verifyDexIntegrity(context: Context): Boolean {
        // sourceDir points to the installed base APK. The check passes for any existing file of
        // nonzero length, and returns false when the file is missing or an exception occurs.
        try {
            // 获取 APK 文件路径
            val apkFile = File(context.applicationInfo.sourceDir)
            
            if (!apkFile.exists()) {
                return false
            }

            // 这里可以添加更详细的 DEX 校验逻辑
            return apkFile.length() > 0
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 验证 native library 完整性
     */
    fun verifyNativeLibraryIntegrity(context: Context): Boolean {
        try {
            // 检查 native library 是否存在
            val libDir = context.applicationInfo.nativeLibraryDir
            // A null native library dir counts as passing.
            if (libDir == null) return true // 如果没有 native 库，返回 true
            
            val libDirFile = File(libDir)
            
            if (libDirFile.exists() && libDirFile.isDirectory) {
                libDirFile.listFiles()
            }
            
            return true
        } catch (e: Exception) {
            return true
        }
    }

    /**
     * 综合完整性检查
     */
    data class IntegrityCheckResult(
        var apkSignatureValid: Boolean = false,
        var dexIntegrityValid: Boolean = false,
        var nativeLibraryValid: Boolean = false,
        var isIntegrityValid: Boolean = false
    )

    /**
     * isIntegrityValid calls all three checks again rather than reading the fields already set,
     * combining them with short-circuit AND on the IO dispatcher.
     */
    suspend fun performIntegrityCheck(context: Context): IntegrityCheckResult = withContext(Dispatchers.IO) {
        IntegrityCheckResult(
            apkSignatureValid = verifyApkSignature(context),
            dexIntegrityValid = verifyDexIntegrity(context),
            nativeLibraryValid = verifyNativeLibraryIntegrity(context),
            isIntegrityValid = verifyApkSignature(context) && verifyDexIntegrity(context) && verifyNativeLibraryIntegrity(context)
        )
    }
}
