/*
 * Signs a user in or registers them through the remote API, stores the returned tokens in a
 * preferences DataStore, and publishes progress as a StateFlow of LoginUiState. Both login and
 * register validate input at once, publish a loading state, then call the API in viewModelScope,
 * write the tokens, drop any stored device id, and end in success or error. Top-level helpers read
 * and write the same DataStore keys for tokens, device id and the selected node. clearSession
 * removes all five keys.
 */
package site.ixvoria.vpn

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Every update except clearError builds a fresh state, so setting an error also resets loading
     * and success to false.
     */
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    fun login(email: String, password: String) {
        // Blank includes whitespace-only input, so "  " is rejected here without any network call.
        if (email.isBlank() || password.isBlank()) {
            _state.value = LoginUiState(error = "Введите email и пароль")
            return
        }
        // Loading is published before the coroutine starts, so the UI sees it before the request
        // is sent.
        _state.value = LoginUiState(loading = true)
        viewModelScope.launch {
            try {
                // Only the email is trimmed. The password is sent exactly as typed, including any
                // surrounding spaces.
                val res = ApiClient.api.login(
                    LoginRequest(email.trim(), password),
                )
                // A response with null tokens takes the same error path as a blank access token.
                val access = res.tokens?.access_token
                if (access.isNullOrBlank()) {
                    _state.value = LoginUiState(error = "Не получили токен от сервера")
                    return@launch
                }
                // The success state below is set only after this edit finishes, so a caller
                // reading ACCESS_TOKEN after success gets the new value.
                getApplication<Application>().dataStore.edit { prefs ->
                    prefs[ACCESS_TOKEN] = access
                    val refreshToken = res.tokens?.refresh_token
                    // Without a new refresh token, any previously stored one is kept.
                    if (!refreshToken.isNullOrBlank()) {
                        prefs[REFRESH_TOKEN] = refreshToken
                    }
                    // A device id saved in an earlier session is discarded on each successful
                    // sign-in.
                    prefs.remove(DEVICE_ID)
                }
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
        // Length counts UTF-16 chars, so "abcdefg" (7) is rejected and "abcdefgh" is accepted.
        // Only register applies this rule.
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
        // copy keeps loading and success, so dismissing an error changes only the error field.
        _state.value = _state.value.copy(error = null)
    }
}

/**
 * The delegate gives one DataStore per process for this name. Every helper below shares that
 * single file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "ixvoria_prefs")

internal val ACCESS_TOKEN: Preferences.Key<String> = stringPreferencesKey("access_token")
internal val REFRESH_TOKEN: Preferences.Key<String> = stringPreferencesKey("refresh_token")
internal val DEVICE_ID: Preferences.Key<String> = stringPreferencesKey("device_id")

/**
 * These keys are private, so only the node helpers and clearSession in this file touch them.
 */
private val NODE_ID: Preferences.Key<String> = stringPreferencesKey("selected_node_id")
private val NODE_LABEL: Preferences.Key<String> = stringPreferencesKey("selected_node_label")

/**
 * first() takes the current snapshot and returns null when the key was never written or has been
 * removed.
 */
suspend fun readAccessToken(context: Context): String? = context.dataStore.data.first()[ACCESS_TOKEN]
suspend fun Context.readRefreshToken(): String? = dataStore.data.first()[REFRESH_TOKEN]
suspend fun Context.readDeviceId(): String? = dataStore.data.first()[DEVICE_ID]

suspend fun Context.readSelectedNodeId(): String? = dataStore.data.first()[NODE_ID]
suspend fun Context.readSelectedNodeLabel(): String? = dataStore.data.first()[NODE_LABEL]

suspend fun Context.saveTokens(access: String, refresh: String?) {
    dataStore.edit {
        it[ACCESS_TOKEN] = access
        // A blank refresh token keeps the stored one
        if (!refresh.isNullOrBlank()) it[REFRESH_TOKEN] = refresh
    }
}

suspend fun Context.saveDeviceId(id: String) {
    dataStore.edit { it[DEVICE_ID] = id }
}

/**
 * A null or blank argument removes its key, so saveSelectedNode(null, null) clears the selection.
 */
suspend fun Context.saveSelectedNode(id: String?, label: String?) {
    dataStore.edit {
        if (id.isNullOrBlank()) it.remove(NODE_ID) else it[NODE_ID] = id
        if (label.isNullOrBlank()) it.remove(NODE_LABEL) else it[NODE_LABEL] = label
    }
}

/**
 * Node keys are cleared along with the tokens, so the next sign-in starts with no node selected.
 */
suspend fun clearSession(context: Context) {
    context.dataStore.edit {
        it.remove(ACCESS_TOKEN)
        it.remove(REFRESH_TOKEN)
        it.remove(DEVICE_ID)
        it.remove(NODE_ID)
        it.remove(NODE_LABEL)
    }
}
