/*
 * Exposes the auth repository's remaining-days lookup and logout to the settings screen as suspend
 * functions, so callers must invoke them from a coroutine.
 */
package com.obtatro.app.ui.settings

import androidx.lifecycle.ViewModel
import com.obtatro.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    suspend fun getRemainingDays(): Long {
        return authRepository.getRemainingDays()
    }

    suspend fun logout() {
        authRepository.logout()
    }
}
