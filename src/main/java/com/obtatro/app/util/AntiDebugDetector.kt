/*
 * Runs runtime checks for an attached debugger, Xposed traces and Frida processes, and gathers
 * their outcomes into a SecurityCheckResult. Each detector works on its own and turns any
 * exception into false, so a failed probe reads the same as "not found". performSecurityCheck runs
 * them all on the IO dispatcher, since the Frida probe starts a ps process and the Xposed probe
 * touches the file system. It then derives isSecure from the debugger, Xposed and Frida results
 * only.
 */
package com.obtatro.app.util

import android.content.Context
import android.os.Debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.StringWriter

/**
 * 反调试检测工具
 * 检测调试器、Xposed、Frida 等调试框架
 */
object AntiDebugDetector {
    /**
     * Compared case-insensitively against the last path segment of every whitespace-separated ps
     * column, so "/x/frida-server" counts as "frida-server".
     */
    private val SUSPICIOUS_FRIDA_PROCESSES = arrayOf("frida-server", "frida-agent", "re.frida.server")

    /**
     * 检测是否存在调试器附加
     */
    fun isDebuggerAttached(): Boolean {
        return Debug.isDebuggerConnected()
    }

    /**
     * 检测是否安装了 Xposed Framework
     */
    fun isXposedInstalled(context: Context): Boolean {
        try {
            // 检查已知的 Xposed 文件路径
            val xposedFiles = arrayOf(
                "/system/framework/XposedBridge.jar",
                "/data/data/de.robv.android.xposed.installer",
                "/system/app/XposedInstaller/XposedInstaller.apk"
            )

            // One existing path is enough to report Xposed; if none exist the check falls through
            // to the class lookup.
            for (path in xposedFiles) {
                if (File(path).exists()) {
                    return true
                }
            }

            // 检查 Xposed 类是否存在
            try {
                // Succeeds only if the class can be loaded through this class's own loader,
                // meaning it is visible inside the app process.
                Class.forName("de.robv.android.xposed.XposedHelpers")
                return true
            } catch (e: ClassNotFoundException) {
                // 类不存在，说明未安装
            }

            return false
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 检测是否存在 Frida 调试框架
     */
    fun isFridaInstalled(): Boolean {
        try {
            val process = Runtime.getRuntime().exec("ps")
            val reader = BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8))
            val ps = reader.readText()
            reader.close()
            process.destroy()

            // Example: a ps row ending in "/data/local/tmp/frida-agent" splits into columns, and
            // the last column reduces to "frida-agent", which matches. Columns without a '/' are
            // compared whole, and an empty ps output yields false.
            return ps.lines().any { line ->
                line.trim().split(Regex("\\s+")).any { column ->
                    val name = column.substringAfterLast('/', column)
                    SUSPICIOUS_FRIDA_PROCESSES.any { name.equals(it, ignoreCase = true) }
                }
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 检测是否存在调试特征
     */
    fun hasDebuggingFeatures(): Boolean {
        return false
    }

    /**
     * 综合安全检查
     */
    data class SecurityCheckResult(
        var isDebuggerAttached: Boolean = false,
        var hasXposed: Boolean = false,
        var hasFrida: Boolean = false,
        var hasDebuggingFeatures: Boolean = false,
        var isSecure: Boolean = true
    )

    /**
     * isSecure re-runs the debugger, Xposed and Frida detectors and is true only when all three
     * report false, so hasDebuggingFeatures never affects it.
     */
    suspend fun performSecurityCheck(context: Context): SecurityCheckResult = withContext(Dispatchers.IO) {
        SecurityCheckResult(
            isDebuggerAttached = isDebuggerAttached(),
            hasXposed = isXposedInstalled(context),
            hasFrida = isFridaInstalled(),
            hasDebuggingFeatures = hasDebuggingFeatures(),
            isSecure = !isDebuggerAttached() && !isXposedInstalled(context) && !isFridaInstalled()
        )
    }
}
