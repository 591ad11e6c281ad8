/*
 * Decides how the app starts: it checks for an upgrade on a background thread, then either passes
 * a found upgrade to the upgrade dialog or moves on to authorization. Authorization means
 * verifying a stored code through the view model, or showing a form so the user can type a code.
 * The view model's authState drives the screen. Success or a cached authorization starts a
 * live-data download with a progress display, and when the download completes MainActivity opens.
 * Several helpers share the same views (the form card, the progress container and the error text),
 * and each sets their visibility and enabled state, so the last call decides what shows. onCreate
 * must inflate the binding before any of these helpers run.
 */
package com.obtatro.app.ui.auth

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.obtatro.app.OBTATROApplication
import com.obtatro.app.data.model.upgrade.Upgrade
import com.obtatro.app.data.repository.EpgRepository
import com.obtatro.app.data.repository.LiveRepository
import com.obtatro.app.data.repository.UpgradeRepository
import com.obtatro.app.data.repository.VodRepository
import com.obtatro.app.ui.main.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AuthBinding
import unnamed.AuthFailed
import unnamed.AuthIdle
import unnamed.AuthLoading
import unnamed.AuthSuccess
import unnamed.AuthValidating
import unnamed.AuthorizedCached
import unnamed.BaseActivity
import unnamed.showUpgradeDialog

/**
 * Authorization activity - validates auth code
 */
@AndroidEntryPoint
class AuthActivity : BaseActivity() {

    /**
     * Supplied through Hilt's viewModels() delegate; this activity calls hasLocalAuthInfo,
     * verifyAuthorizationWithRetry and validateAuthCode on it and reacts to authState.
     */
    private val viewModel: AuthViewModel by viewModels()

    /**
     * Field-injected by Hilt before onCreate's body runs; upgradeRepository provides the start-up
     * upgrade check.
     */
    @Inject
    lateinit var upgradeRepository: UpgradeRepository

    @Inject
    lateinit var liveRepository: LiveRepository

    @Inject
    lateinit var epgRepository: EpgRepository

    @Inject
    lateinit var vodRepository: VodRepository

    var upgradeDialogShown = false

    /**
     * Set in onCreate before any helper touches a view; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The form stays hidden until the upgrade check decides the next step, so no code can be
        // typed while an upgrade may be pending.
        hideAuthForm()

        setupViews()
        observeViewModel()
        // Runs after the listeners and the observer are in place, because its results lead to
        // authState changes and form display.
        checkUpgrade()
    }

    // ==================== 检查升级 ====================
    private fun checkUpgrade() {
        // Network work stays on IO; every UI step below switches to Main first.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Checker gagal (Result berisi error) → tampilkan prompt update manual.
                val upgradeResponse =
                        upgradeRepository.checkUpgrade().getOrElse {
                            // Toasts need the main thread. After the toast the start goes on with
                            // the authorization check.
                            withContext(Dispatchers.Main) {
                                android.widget.Toast.makeText(
                                                this@AuthActivity,
                                                "Tidak bisa verifikasi update saat ini. Coba buka ulang atau update manual.",
                                                android.widget.Toast.LENGTH_LONG
                                        )
                                        .show()
                                showNoUpgradeUI()
                            }
                            return@launch
                        }

                // A response with no upgrades is treated like a failed check: the same toast is
                // shown, then the authorization check follows.
                if (upgradeResponse.upgrades.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        android.widget.Toast.makeText(
                                        this@AuthActivity,
                                        "Tidak bisa verifikasi update saat ini. Coba buka ulang atau update manual.",
                                        android.widget.Toast.LENGTH_LONG
                                )
                                .show()
                        showNoUpgradeUI()
                    }
                    return@launch
                }

                // A non-null result goes to the upgrade dialog and no authorization check starts
                // on that path; a null result continues to authorization.
                val latestUpgrade = upgradeResponse.getLatestUpgrade("1.4.0")
                if (latestUpgrade != null) {
                    withContext(Dispatchers.Main) { showHardUpgradeUI(latestUpgrade) }
                } else {
                    withContext(Dispatchers.Main) { showNoUpgradeUI() }
                }
            } catch (e: Exception) {
                // Any error during the check leads on to the authorization check, not past it.
                withContext(Dispatchers.Main) { goToMainActivity() }
            }
        }
    }

    /**
     * This is the only branch of checkUpgrade that does not call showNoUpgradeUI; what follows
     * depends on showUpgradeDialog.
     */
    private suspend fun showHardUpgradeUI(upgrade: Upgrade) {
        showUpgradeDialog(this, upgrade)
    }

    // No upgrade to install: a stored code is verified, otherwise the form asks for one.
    private fun showNoUpgradeUI() {
        // lifecycleScope runs on the main thread by default, so showAuthForm can touch views here
        // and the work is cancelled with the activity.
        lifecycleScope.launch {
            if (viewModel.hasLocalAuthInfo()) {
                viewModel.verifyAuthorizationWithRetry()
            } else {
                showAuthForm()
            }
        }
    }

    // The main screen is only reached through an authorization success (observeViewModel), so
    // the way there is the authorization check.
    private fun goToMainActivity() {
        showNoUpgradeUI()
    }

    // ==================== 预加载直播数据 ====================
    fun preloadLiveData() {
        // The cast throws ClassCastException if the application object is not an
        // OBTATROApplication.
        val app = application as OBTATROApplication
        // Any null along this chain makes isConnected false. For example, with no active network,
        // network is null, capabilities is null, the check returns false, an error shows and no
        // download starts.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = cm?.activeNetwork
        val capabilities = network?.let { cm?.getNetworkCapabilities(it) }
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        if (!isConnected) {
            showError("网络不可用，请检查网络连接")
            return
        }
        showDownloadProgress(true)
        // Reset so a bar left from an earlier validation or download does not show a stale value.
        binding.progressBar.progress = 0
        // The download runs in this activity's scope, off the main thread, so it is cancelled
        // when the activity is destroyed. Callbacks post back to the UI thread because they touch
        // views.
        lifecycleScope.launch(Dispatchers.Default) {
            val result = app.downloadLiveData { progress ->
                runOnUiThread {
                    updateProgress(progress.percent, progress.statusText)
                }
            }
            // On success the progress view is hidden and MainActivity opens. On failure the user
            // stays on this screen with the error text.
            runOnUiThread {
                result.onSuccess {
                    showDownloadProgress(false)
                    navigateToMain()
                }.onFailure { error ->
                    showDownloadProgress(false)
                    showError("下载失败: ${error.message}")
                }
            }
        }
    }

    private fun setupViews() {
        binding.btnSubmit.setOnClickListener {
            // Trimmed, so input made only of spaces counts as empty and shows the prompt instead
            // of reaching the view model.
            val code = binding.etAuthCode.text.toString().trim()
            if (code.isNotEmpty()) {
                viewModel.validateAuthCode(code)
            } else {
                showError("请输入授权码")
            }
        }

        binding.btnExit.setOnClickListener {
            finish()
        }

        val editText = binding.etAuthCode
        // Focusable in both modes and clickable, so the click and focus listeners below can fire.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.isClickable = true

        editText.setOnClickListener {
            editText.requestFocus()
            showSoftKeyboard()
        }

        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The 100 ms delay lets the focus change finish before the keyboard is requested.
                editText.postDelayed({ showSoftKeyboard() }, 100)
            }
        }

        editText.setOnEditorActionListener { _, actionId, event ->
            val isDone = actionId == EditorInfo.IME_ACTION_DONE
            val isGo = actionId == EditorInfo.IME_ACTION_GO
            val isSend = actionId == EditorInfo.IME_ACTION_SEND
            // Enter counts only on key-up, so one press triggers once; event is null when the
            // keyboard sends an action ID.
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP

            // Returning true consumes the action. Focus moves to the submit button, but nothing is
            // submitted until the user presses it.
            if (isDone || isGo || isSend || isEnterKey) {
                hideSoftKeyboard()
                editText.clearFocus()
                binding.btnSubmit.requestFocus()
                true
            } else {
                false
            }
        }

        // Auto-focus
        binding.cardAuthCode.setOnClickListener {
            binding.etAuthCode.requestFocus()
            binding.etAuthCode.postDelayed({ showSoftKeyboard() }, 100)
        }
    }

    private fun showSoftKeyboard() {
        // The service can be null; the safe call then skips the request.
        val imm = getSystemService(InputMethodManager::class.java)
        imm?.showSoftInput(binding.etAuthCode, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideSoftKeyboard() {
        val imm = getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(binding.etAuthCode.windowToken, 0)
    }

    private fun observeViewModel() {
        // Bound to this activity's lifecycle, so states arrive only while it is started.
        viewModel.authState.observe(this) { state ->
            when (state) {
                is AuthIdle -> {
                    showLoading(false)
                }
                is AuthLoading -> {
                    showLoading(true)
                }
                is AuthValidating -> {
                    showLoading(true)
                }
                is AuthSuccess -> {
                    // AuthSuccess and AuthorizedCached both lead to the download; only AuthSuccess
                    // also clears an error left from an earlier failed attempt.
                    showLoading(false)
                    hideError()
                    hideAuthForm()
                    preloadLiveData()
                }
                is AuthFailed -> {
                    showLoading(false)
                    // The form is shown again so the user can correct the code and retry.
                    showError(state.message)
                    showAuthForm()
                }
                is AuthorizedCached -> {
                    showLoading(false)
                    hideAuthForm()
                    preloadLiveData()
                }
            }
        }
    }

    fun hideAuthForm() {
        binding.cardAuthCode.visibility = View.GONE
        binding.buttonContainer.visibility = View.GONE
    }

    private fun showAuthForm() {
        binding.cardAuthCode.visibility = View.VISIBLE
        binding.buttonContainer.visibility = View.VISIBLE

        // The 200 ms delay gives the newly visible views time to lay out before they take focus.
        binding.etAuthCode.postDelayed({
            binding.etAuthCode.requestFocus()
            showSoftKeyboard()
        }, 200)
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // The progress container serves as a validation indicator only when the form is
            // hidden, as during stored-code verification. When the form is visible, only the
            // inputs are disabled.
            if (binding.cardAuthCode.visibility == View.GONE) {
                binding.progressContainer.visibility = View.VISIBLE
                binding.tvDownloadStatus.text = "正在验证授权..."
                binding.progressBar.progress = 0
                binding.tvProgressPercent.text = "0%"
            }
        } else {
            binding.progressContainer.visibility = View.GONE
        }
        // Inputs are disabled while busy, so a second validateAuthCode cannot start during the
        // first.
        binding.btnSubmit.isEnabled = !show
        binding.etAuthCode.isEnabled = !show
    }

    fun showDownloadProgress(show: Boolean) {
        binding.progressContainer.visibility = if (show) View.VISIBLE else View.GONE
        binding.btnSubmit.isEnabled = !show
        binding.etAuthCode.isEnabled = !show
        if (show) {
            // The error is cleared only when showing progress; hiding progress leaves any error
            // visible.
            binding.tvError.visibility = View.GONE
        }
    }

    fun updateProgress(progress: Int, status: String) {
        binding.progressBar.progress = progress
        binding.tvDownloadStatus.text = status
        // Adds a percent sign to the value, so 45 shows as "45%".
        binding.tvProgressPercent.text = "${progress}%"
    }

    fun showError(message: String) {
        binding.tvError.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    private fun hideError() {
        binding.tvError.visibility = View.GONE
    }

    fun navigateToMain() {
        // finish removes this activity, so going back from the main screen does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
