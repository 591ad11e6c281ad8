/*
 * Appends UTF-8 text lines to named log files, mirroring each line into the app's external files
 * "logs" dir and its internal one. Every write is queued on one daemon thread, so lines land in
 * submission order and file I/O stays off the caller. init must come first: it stores the
 * application context that every append checks, then on the worker resolves the directories and
 * writes a README and a bootstrap.log entry. A file gets a BOM when it is created or empty, and it
 * rotates to a single ".prev" copy once it passes 5 MiB.
 */
package com.obtatro.app.util

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Writes plain-text logs to Android/data/<pkg>/files/logs/ and internal files/logs/.
 */
object FileLogUtil {
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. The size is checked before each append, so a file can
     * exceed it by one line before rotating.
     */
    private const val MAX_LOG_BYTES = 5L * 1024L * 1024L

    /**
     * Set by init. While it is null, appendLine and appendRawLine drop the line with only a logcat
     * warning.
     */
    @Volatile
    private var appContext: Context? = null
    /**
     * Filled on the worker by init's task. Until that task runs it stays empty, and
     * getUserVisibleLogPaths then computes the paths on the calling thread.
     */
    @Volatile
    private var lastResolvedPaths: String = ""

    /**
     * A single worker keeps writes in order. SimpleDateFormat is not thread-safe, and every
     * tsFormat.format call sits inside a task on this thread. Being a daemon, the thread does not
     * keep the process alive, so lines still queued at exit can be lost.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(
        { runnable: Runnable -> Thread(runnable, "obtatro-file-log").apply { isDaemon = true } }
    )
    private val tsFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    private const val READ_ME =
        "# OBTATRO 日志说明（UTF-8 编码）\n" +
            "# 请用 UTF-8 打开；Windows 记事本需带 BOM 的文件才能正确显示中文。\n" +
            "#\n" +
            "# 目录：Android/data/<包名>/files/logs/\n" +
            "#\n" +
            "# live_ijk.log       — 直播 IJK 诊断（换台/解码/缓冲/卡顿 + IJKMEDIA logcat 原样）\n" +
            "# libiptv.log        — native proxy 换台\n" +
            "# bootstrap.log      — 日志目录初始化\n" +
            "# app.log            — 应用日志\n" +
            "#\n" +
            "# 若整页都是乱码，说明打开的不是文本日志（或文件已损坏），请先看 bootstrap.log 是否正常。"

    /**
     * A null context, or a null applicationContext, returns without changing state. Each call
     * queues another bootstrap.log entry, but README.txt is only written while it is missing or
     * empty.
     */
    fun init(context: Context?) {
        if (context == null) return
        val app = context.applicationContext ?: return
        appContext = app
        executor.execute {
            lastResolvedPaths = describeLogPaths(app)
            writeReadMeIfNeeded()
            writeLogLine(
                "bootstrap.log",
                tsFormat.format(Date()) + " FileLogUtil init UTF-8\n" + lastResolvedPaths
            )
        }
    }

    fun write(context: Context, message: String) {
        init(context.applicationContext)
        appendLine("app.log", message)
    }

    fun writeLine(tag: String, level: String, message: String) {
        val line = "[$tag] $level $message"
        appendLine("app.log", line)
    }

    fun write(message: String) {
        appendLine("app.log", message)
    }

    fun d(tag: String, message: String) {
        writeLine(tag, "D", message)
    }

    fun i(tag: String, message: String) {
        writeLine(tag, "I", message)
    }

    /**
     * Only the throwable's message is appended, not its stack trace; a null message is appended as
     * " null".
     */
    fun w(tag: String, message: String, tr: Throwable? = null) {
        writeLine(tag, "W", message + (tr?.let { " " + it.message } ?: ""))
    }

    fun e(tag: String, message: String, tr: Throwable? = null) {
        writeLine(tag, "E", message + (tr?.let { " " + it.message } ?: ""))
    }

    /**
     * Produces the external path line when that dir is usable, then the internal path line, then
     * an encoding note.
     */
    private fun describeLogPaths(context: Context): String {
        val sb = StringBuilder()
        externalDataLogDir(context)?.let { sb.appendLine(it.absolutePath) }
        sb.appendLine(internalLogDir(context).absolutePath)
        sb.append("encoding=UTF-8 with BOM")
        return sb.toString()
    }

    /** Writes a timestamped line to [relativeName] on the FileLog worker thread. */
    fun appendLine(relativeName: String, line: String) {
        // The check happens on the caller's thread, but the timestamp is taken when the task runs,
        // not when the line was submitted.
        if (appContext == null) {
            Log.w("OBTATRO/FileLog", "init() not called, dropped: $line")
            return
        }
        executor.execute { writeLogLine(relativeName, tsFormat.format(Date()) + " " + line) }
    }

    /** Direct write on FileLog worker thread, without adding a timestamp. */
    fun appendRawLine(relativeName: String, line: String) {
        if (appContext == null) {
            Log.w("OBTATRO/FileLog", "init() not called, dropped raw: $line")
            return
        }
        // writeLogLine sanitizes again; a second pass changes nothing, because the first has
        // already removed or replaced every affected character.
        executor.execute { writeLogLine(relativeName, sanitizeLogText(line)) }
    }

    private fun writeLogLine(relativeName: String, line: String) {
        val ctx = appContext ?: run {
            Log.w("OBTATRO/FileLog", "init() not called, dropped: $line")
            return
        }
        val safeLine = sanitizeLogText(line)
        var wrote = false
        // The external copy is optional. wrote becomes true if either target succeeds, so the
        // final error is logged only when both fail.
        externalDataLogDir(ctx)?.let { dir ->
            try {
                appendWithRotation(dir, relativeName, safeLine)
                wrote = true
            } catch (e: Exception) {
                Log.e(
                    "OBTATRO/FileLog",
                    "android/data write failed: ${dir.absolutePath}/$relativeName",
                    e
                )
            }
        }
        // The internal copy is attempted even after an external success, so each line normally
        // lands in both directories.
        try {
            appendWithRotation(internalLogDir(ctx), relativeName, safeLine)
            wrote = true
        } catch (e: Exception) {
            Log.e("OBTATRO/FileLog", "internal write failed: $relativeName", e)
        }
        if (!wrote) {
            Log.e("OBTATRO/FileLog", "all log targets failed for $relativeName")
        }
    }

    /**
     * EF BB BF is the UTF-8 byte order mark. It is written raw to the stream before the writer
     * wraps it, so it precedes the text. newLine adds the platform line separator after every
     * line.
     */
    private fun appendUtf8LineToFile(file: File, line: String, addBom: Boolean) {
        FileOutputStream(file, true).use { fos ->
            if (addBom) {
                fos.write(0xEF)
                fos.write(0xBB)
                fos.write(0xBF)
            }
            OutputStreamWriter(fos, StandardCharsets.UTF_8).use { osw ->
                BufferedWriter(osw).use { bw ->
                    bw.write(line)
                    bw.newLine()
                }
            }
        }
    }

    /**
     * A missing directory throws, and writeLogLine catches it for that target only. Example: at
     * 5,242,881 bytes the file is renamed to "<name>.prev", replacing any older .prev, and
     * appending starts on a fresh file.
     */
    private fun appendWithRotation(dir: File, relativeName: String, line: String) {
        if (!dir.isDirectory) {
            throw IOException("not a directory: ${dir.absolutePath}")
        }
        val file = File(dir, relativeName)
        if (file.exists() && file.length() > MAX_LOG_BYTES) {
            val bak = File(dir, "$relativeName.prev")
            bak.delete()
            file.renameTo(bak)
        }
        // Evaluated after any rotation, so a file just renamed away counts as new and gets a BOM.
        val needBom = !file.exists() || file.length() == 0L
        appendUtf8LineToFile(file, line, needBom)
    }

    private fun writeReadMeIfNeeded() {
        val dirs = mutableListOf<File>()
        appContext?.let { ctx ->
            externalDataLogDir(ctx)?.let { dirs.add(it) }
            dirs.add(internalLogDir(ctx))
        }
        val paths = HashSet<String>()
        // The HashSet filter skips a second entry with the same absolute path, so a README is
        // never written twice into one directory.
        for (dir in dirs.filter { paths.add(it.absolutePath) }) {
            val readme = File(dir, "README.txt")
            if (readme.exists() && readme.length() > 0L) continue
            // README failures are swallowed; they do not stop the other directory or the bootstrap
            // entry.
            try {
                appendUtf8LineToFile(readme, READ_ME, addBom = true)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Returns null when external storage is unavailable or the dir cannot be created or written,
     * and callers then use the internal dir alone.
     */
    private fun externalDataLogDir(context: Context): File? {
        // Android/data/<package>/files/logs/
        val base = context.getExternalFilesDir(null) ?: return null
        val dir = File(base, "logs")
        return if (ensureWritableDir(dir)) dir else null
    }

    /**
     * The dir is returned even when ensureWritableDir fails. appendWithRotation then throws on its
     * isDirectory check, and writeLogLine catches that.
     */
    private fun internalLogDir(context: Context): File {
        val dir = File(context.filesDir, "logs")
        ensureWritableDir(dir)
        return dir
    }

    /**
     * Prefers the external logs dir and falls back to the internal one; the file itself is not
     * created here.
     */
    fun libiptvLogFile(context: Context): File {
        val ctx = context.applicationContext
        externalDataLogDir(ctx)?.let { return File(it, "libiptv.log") }
        return File(internalLogDir(ctx), "libiptv.log")
    }

    private fun sanitizeLogText(text: String): String {
        if (text.isEmpty()) return text
        val out = StringBuilder(text.length)
        for (ch in text) {
            when {
                ch == '\r' || ch == '\n' || ch == '\t' -> out.append(ch)
                ch < ' ' -> continue
                ch == '\uFFFD' -> out.append('?')
                else -> out.append(ch)
            }
        }
        return out.toString()
    }

    /**
     * Returns false if mkdirs fails, if the path is not a directory or is not writable, or if any
     * exception occurs.
     */
    private fun ensureWritableDir(dir: File): Boolean {
        return try {
            if (!dir.exists() && !dir.mkdirs()) return false
            dir.isDirectory && dir.canWrite()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns the external logs directory when it is usable, otherwise the internal app.log file
     * path.
     */
    fun getLogFilePath(context: Context): String =
        externalDataLogDir(context)?.absolutePath
            ?: File(context.filesDir, "logs/app.log").absolutePath

    /**
     * Prefers the paths cached by init's background task.
     */
    fun getUserVisibleLogPaths(context: Context): String {
        if (lastResolvedPaths.isNotEmpty()) return lastResolvedPaths
        return describeLogPaths(context.applicationContext)
    }
}
