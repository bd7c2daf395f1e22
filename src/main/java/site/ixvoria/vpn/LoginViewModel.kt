package site.ixvoria.vpn

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _state.value = LoginUiState(error = "Введите email и пароль")
            return
        }
        // Replaces any earlier error or success with a plain loading state.
        _state.value = LoginUiState(loading = true)
        viewModelScope.launch {
            try {
                // The email is trimmed, but the password is sent exactly as typed.
                val res = ApiClient.api.login(
                    LoginRequest(email.trim(), password),
                )
                val access = res.tokens?.access_token
                // A missing or blank access token counts as failure, and nothing is written.
                if (access.isNullOrBlank()) {
                    _state.value = LoginUiState(error = "Не получили токен от сервера")
                    return@launch
                }
                getApplication<Application>().dataStore.edit { prefs ->
                    prefs[ACCESS_TOKEN] = access
                    // Kept only when non-blank; otherwise the previously stored refresh token
                    // stays.
                    val refreshToken = res.tokens?.refresh_token
                    if (!refreshToken.isNullOrBlank()) {
                        prefs[REFRESH_TOKEN] = refreshToken
                    }
                    // Any stored DEVICE_ID is dropped in the same edit that writes the new tokens.
                    prefs.remove(DEVICE_ID)
                }
                // Success is reported only after the preferences edit has completed.
                _state.value = LoginUiState(loading = false, success = true)
            } catch (e: Exception) {
                _state.value = LoginUiState(
                    loading = false,
                    error = "Ошибка входа: ${e.message ?: "неизвестно"}",
                )
            }
        }
    }

    fun register(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _state.value = LoginUiState(error = "Введите email и пароль")
            return
        }
        // This length rule applies only here; login accepts any non-blank password.
        if (password.length < 8) {
            _state.value = LoginUiState(error = "Пароль не короче 8 символов")
            return
        }
        _state.value = LoginUiState(loading = true)
        viewModelScope.launch {
            try {
                val res = ApiClient.api.register(
                    LoginRequest(email.trim(), password),
                )
                val access = res.tokens?.access_token
                if (access.isNullOrBlank()) {
                    _state.value = LoginUiState(error = "Не получили токен от сервера")
                    return@launch
                }
                getApplication<Application>().dataStore.edit { prefs ->
                    prefs[ACCESS_TOKEN] = access
                    val refreshToken = res.tokens?.refresh_token
                    if (!refreshToken.isNullOrBlank()) {
                        prefs[REFRESH_TOKEN] = refreshToken
                    }
                    prefs.remove(DEVICE_ID)
                }
                _state.value = LoginUiState(loading = false, success = true)
            } catch (e: Exception) {
                _state.value = LoginUiState(
                    loading = false,
                    error = "Ошибка регистрации: ${e.message ?: "неизвестно"}",
                )
            }
        }
    }

    fun clearError() {
        // Loading and success keep their values; only the message is cleared.
        _state.value = _state.value.copy(error = null)
    }
}
