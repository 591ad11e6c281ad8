/*
 * Runs hideAuthForm, then preloadLiveData, on the receiving AuthActivity.
 */
package unnamed

import com.obtatro.app.ui.auth.AuthActivity

suspend fun AuthActivity.authFlowCoroutine() {
    hideAuthForm()
    preloadLiveData()
}
