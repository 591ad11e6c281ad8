/*
 * A non-cancelable dialog fragment for an upgrade taken from the "upgrade" argument. It lists
 * options through UpgradeOptionsAdapter in a TvRecyclerView. startDownload copies the APK into the
 * app's files directory on the IO dispatcher and then calls installApk. On Android O and later, if
 * the app may not request installs, installApk stores the file in pendingApkPath and asks the user
 * to open settings; onResume then retries. Each follow-up dialog passes a code from 0 to 3 to its
 * click and show listeners. After the installer starts, the host activity is finished.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.obtatro.app.R
import com.obtatro.app.data.model.upgrade.Upgrade
import com.owen.tvrecyclerview.widget.TvRecyclerView

import java.io.File
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpgradeDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun removeDialogPadding(dialog: AlertDialog) {
            // Clears only the decor view's padding, and does nothing while the dialog has no
            // window.
            dialog.window?.decorView?.let { decorView ->
                decorView.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Read from arguments in onCreate. When null, startDownload returns at once and the adapter is
     * given version "1.4.0".
     */
    @JvmField
    var upgrade: Upgrade? = null

    /**
     * Lets startDownload ignore repeat calls while a download is active; onDestroy cancels it.
     */
    @JvmField
    var downloadJob: Job? = null

    // APK waiting for the "install unknown apps" permission; installed again in onResume.
    @JvmField
    var pendingApkPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The typed getParcelable exists only from API 33; older versions use the deprecated
        // untyped overload.
        upgrade = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("upgrade", Upgrade::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<Upgrade>("upgrade")
        }
        // onCreateDialog runs after onCreate, so the dialog is normally still null here and
        // isCancelable carries the setting to the dialog built later.
        isCancelable = false
        dialog?.setCancelable(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        val apkPath = pendingApkPath
        if (apkPath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If permission is still missing, the path is kept and checked again on the next
            // resume.
            if (requireContext().packageManager.canRequestPackageInstalls()) {
                // Cleared before installing, so each pending APK is retried once; runCatching
                // swallows anything installApk does not handle itself.
                pendingApkPath = null
                runCatching {
                    val apkFile = File(apkPath)
                    installApk(apkFile)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Selects the first option each time the dialog starts.
        dialog?.findViewById<TvRecyclerView>(R.id.dialog_tv_recycler)?.setSelection(0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val currentVersion = upgrade?.upgradeVersion ?: "1.4.0"
        val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_upgrade, null)
        val tvRecycler = view.findViewById<TvRecyclerView>(R.id.dialog_tv_recycler)
        val adapter =
            UpgradeOptionsAdapter(currentVersion, this@UpgradeDialogFragment)
        tvRecycler.adapter = adapter
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create().apply {
                // Code 0 marks this as the main dialog; the permission and error dialogs use 1, 2
                // and 3.
                setOnShowListener(InstallDialogShowListener(this@UpgradeDialogFragment, this, 0))
            }
    }


    /**
     * Downloads the upgrade's APK into the app's files, then installs it. A second call while the
     * download runs is ignored.
     */
    fun startDownload() {
        val url = upgrade?.upgradeUrl ?: return
        if (downloadJob?.isActive == true) return
        val context = requireContext()
        Toast.makeText(context, R.string.upgrade_downloading, Toast.LENGTH_SHORT).show()
        downloadJob = lifecycleScope.launch {
            // The fixed file name means each download overwrites the previous APK.
            val apkFile = File(context.filesDir, "upgrade.apk")
            // runCatching turns network or file errors into a Result; the result is then handled
            // back on lifecycleScope's main dispatcher, where the toast and installApk run.
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    URL(url).openStream().use { input -> apkFile.outputStream().use { input.copyTo(it) } }
                }
            }
            result.onSuccess { installApk(apkFile) }.onFailure { e ->
                Toast.makeText(context, context.getString(R.string.upgrade_download_failed, e.message), Toast.LENGTH_LONG).show()
            }
        }
    }

    fun installApk(apkFile: File) {
        try {
            // The file checks throw plain Exceptions; the generic catch below reports them with
            // the file's path and size.
            if (!apkFile.exists()) {
                throw Exception("APK文件不存在：${apkFile.absolutePath}")
            }
            if (!apkFile.canRead()) {
                throw Exception("APK文件不可读：${apkFile.absolutePath}")
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!requireContext().packageManager.canRequestPackageInstalls()) {
                    // Kept so onResume can install once the user grants permission and returns.
                    pendingApkPath = apkFile.absolutePath
                    AlertDialog.Builder(requireContext())
                        .setTitle("需要安装权限")
                        .setMessage("需要开启\"安装未知应用\"权限才能安装升级包")
                        .setPositiveButton("去设置", InstallDialogClickListener(0, this))
                        .setNegativeButton("取消", InstallDialogClickListener(1, this))
                        .create()
                        .apply {
                            setOnShowListener(InstallDialogShowListener(this@UpgradeDialogFragment, this, 1))
                            show()
                        }
                    return
                }
            }

            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must be "<package>.fileprovider". An IllegalArgumentException, raised
            // when the file lies outside the configured paths, is rethrown with a hint about
            // file_paths.xml.
            val uri: Uri =
                try {
                    FileProvider.getUriForFile(
                        requireContext(),
                        "${requireContext().packageName}.fileprovider",
                        apkFile
                    )
                } catch (e: IllegalArgumentException) {
                    throw Exception("FileProvider 配置错误：${e.message}\n请检查 file_paths.xml 配置")
                } catch (e: Exception) {
                    throw Exception("无法获取文件URI：${e.message}")
                }

            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the content URI; without it, the installer cannot open the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }

            startActivity(intent)
            requireActivity().finish()
        } catch (e: ActivityNotFoundException) {
            AlertDialog.Builder(requireContext())
                .setTitle("安装失败")
                .setMessage("无法找到安装程序\n请检查设备是否支持APK安装")
                .setPositiveButton("确定", InstallDialogClickListener(2, this))
                .create()
                .apply {
                    setOnShowListener(InstallDialogShowListener(this@UpgradeDialogFragment, this, 2))
                    show()
                }
        } catch (e: Exception) {
            AlertDialog.Builder(requireContext())
                .setTitle("安装失败")
                .setMessage("无法安装升级包：${e.message}\n\n文件路径：${apkFile.absolutePath}\n文件大小：${apkFile.length()} bytes")
                .setPositiveButton("确定", InstallDialogClickListener(3, this))
                .create()
                .apply {
                    setOnShowListener(InstallDialogShowListener(this@UpgradeDialogFragment, this, 3))
                    show()
                }
        }
    }
}
