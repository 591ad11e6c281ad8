/*
 * Runs three independent checks concurrently on the IO dispatcher: a signature verification, an
 * anti-debug scan and an integrity check. It then copies their outcomes into one mutable
 * SecurityCheckResult. Each check is wrapped so that its own exception becomes a fallback value
 * instead of aborting the others. An outer catch turns any remaining failure into an all-false
 * result. Only the signature and APK signature outcomes decide isSecure.
 */
package com.obtatro.app.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Central security manager that coordinates the signature, anti-debug and integrity checks.
 */
object SecurityManager {
    
    /**
     * Runs the signature, anti-debug and integrity checks in parallel and combines their results.
     * Any failure yields a default (all false) result.
     */
    suspend fun performSecurityCheck(context: Context): SecurityCheckResult = withContext(Dispatchers.IO) {
        try {
            coroutineScope {
                val result = SecurityCheckResult()

                // Each async catches its own Throwable because an uncaught failure in a child
                // would cancel the whole coroutineScope and its sibling checks.
                val signatureDeferred = async(Dispatchers.IO) {
                    try {
                        SignatureValidator.verifySignature(context)
                    } catch (_: Throwable) {
                        false
                    }
                }
                val antiDebugDeferred = async(Dispatchers.IO) {
                    try {
                        AntiDebugDetector.performSecurityCheck(context)
                    } catch (_: Throwable) {
                        // On failure this falls back to the detector's default-constructed result,
                        // whose flag values are set by that class.
                        AntiDebugDetector.SecurityCheckResult()
                    }
                }
                val integrityDeferred = async(Dispatchers.IO) {
                    try {
                        IntegrityChecker.performIntegrityCheck(context)
                    } catch (_: Throwable) {
                        IntegrityChecker.IntegrityCheckResult()
                    }
                }

                // All three checks are already running, so awaiting them in sequence takes roughly
                // as long as the slowest one.
                result.signatureValid = signatureDeferred.await()

                val antiDebugResult = antiDebugDeferred.await()
                result.isDebuggerAttached = antiDebugResult.isDebuggerAttached
                result.hasXposed = antiDebugResult.hasXposed
                result.hasFrida = antiDebugResult.hasFrida
                result.hasDebuggingFeatures = antiDebugResult.hasDebuggingFeatures

                val integrityResult = integrityDeferred.await()
                result.apkSignatureValid = integrityResult.apkSignatureValid
                result.dexIntegrityValid = integrityResult.dexIntegrityValid
                result.nativeLibraryValid = integrityResult.nativeLibraryValid

                // Debugger, hook-framework, dex and native-library flags are reported but not used
                // here; for example, signatureValid true, apkSignatureValid true and hasFrida true
                // still give isSecure true.
                result.isSecure = result.signatureValid && result.apkSignatureValid

                result
            }
        } catch (_: Throwable) {
            // Every field defaults to false, so this fallback also reports isSecure as false.
            SecurityCheckResult()
        }
    }
    
    /**
     * Result of security checks.
     */
    data class SecurityCheckResult(
        var signatureValid: Boolean = false,
        var isDebuggerAttached: Boolean = false,
        var hasXposed: Boolean = false,
        var hasFrida: Boolean = false,
        var hasDebuggingFeatures: Boolean = false,
        var apkSignatureValid: Boolean = false,
        var dexIntegrityValid: Boolean = false,
        var nativeLibraryValid: Boolean = false,
        var isSecure: Boolean = false
    )
}
