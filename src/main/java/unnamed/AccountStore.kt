/*
 * Keeps the signed-in session, a per-install id, the chosen node and an optional remembered login
 * in one Preferences DataStore reached through a Context extension. Each getter reads one snapshot
 * with data.first(), and each setter runs inside an edit transaction. Tokens and the saved
 * password pass through TokenCodec on the way in and out, while email, ids and the node label are
 * kept as plain strings. When storeInstallId changes the install id, it also clears the selected
 * node id.
 */
package unnamed

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import java.util.UUID

object AccountStore {
    /**
     * The delegate gives one DataStore for this file name, shared by all calls, so every key below
     * lives in one file and clearStore wipes all of them together.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("secure_account_store")

    private val accessTokenKey = stringPreferencesKey("access_token")
    private val refreshTokenKey = stringPreferencesKey("refresh_token")
    private val configVersionCodeKey = stringPreferencesKey("config_version_code")
    private val installIdKey = stringPreferencesKey("install_id")
    private val selectedNodeIdKey = stringPreferencesKey("selected_node_id")
    private val selectedNodeLabelKey = stringPreferencesKey("selected_node_label")
    private val emailKey = stringPreferencesKey("email")
    private val savedEmailKey = stringPreferencesKey("saved_email")
    private val savedPasswordKey = stringPreferencesKey("saved_password")
    private val rememberCredsKey = booleanPreferencesKey("remember_creds")

    /**
     * TokenCodec.decode receives the nullable stored value, so an absent token is passed to decode
     * rather than checked here.
     */
    suspend fun getAccessToken(context: Context): String? =
        context.dataStore.data.first()[accessTokenKey].let(TokenCodec::decode)

    suspend fun getRefreshToken(context: Context): String? =
        context.dataStore.data.first()[refreshTokenKey].let(TokenCodec::decode)

    // The device id is the per-install id that getOrCreateDeviceId and storeInstallId write.
    suspend fun getDeviceId(context: Context): String? =
        context.dataStore.data.first()[installIdKey]

    // Returns the email that was stored before this session.
    suspend fun saveSession(context: Context, accessToken: String, refreshToken: String, email: String): String? {
        // previousEmail is set inside the edit block, so it holds the email read in the same
        // transaction that writes the new one. On a first sign-in it stays null.
        var previousEmail: String? = null
        context.dataStore.edit { prefs ->
            previousEmail = prefs[emailKey]
            prefs[accessTokenKey] = TokenCodec.encode(accessToken)
            prefs[refreshTokenKey] = TokenCodec.encode(refreshToken)
            prefs[emailKey] = email
        }
        return previousEmail
    }

    /**
     * Removes every key, including the install id, the remember flag and the saved credentials,
     * not just the tokens. A later getOrCreateDeviceId call will then create a fresh UUID.
     */
    suspend fun clearStore(context: Context) {
        context.dataStore.edit { it.clear() }
    }

    suspend fun getConfigVersionCode(context: Context): String? =
        context.dataStore.data.first()[configVersionCodeKey]

    // Per-install identifier, generated on the first call and then stored.
    suspend fun getOrCreateDeviceId(context: Context): String {
        val prefs = context.dataStore.data.first()
        // A stored blank id counts as missing, so it is replaced by a new UUID instead of being
        // returned.
        prefs[installIdKey]?.takeIf { it.isNotBlank() }?.let { return it }
        val newId = UUID.randomUUID().toString()
        context.dataStore.edit { it[installIdKey] = newId }
        return newId
    }

    // Returns whether the stored value changed; a change triggers a second edit.
    suspend fun storeInstallId(context: Context, installId: String): Boolean {
        var changed = false
        context.dataStore.edit {
            // The comparison uses the value read inside this transaction. A first call with no
            // stored id counts as a change, because null differs from any string.
            changed = it[installIdKey] != installId
            it[installIdKey] = installId
        }
        if (changed) {
            // Only the node id is removed. The selected node label key is left as it is.
            context.dataStore.edit { it.remove(selectedNodeIdKey) }
        }
        return changed
    }

    suspend fun setSelectedNodeId(context: Context, nodeId: String) {
        context.dataStore.edit { prefs ->
            prefs[selectedNodeIdKey] = nodeId
        }
    }

    suspend fun getSelectedNodeId(context: Context): String? =
        context.dataStore.data.first()[selectedNodeIdKey]

    suspend fun getSelectedNodeLabel(context: Context): String? =
        context.dataStore.data.first()[selectedNodeLabelKey]

    suspend fun getEmail(context: Context): String? =
        context.dataStore.data.first()[emailKey]

    // «Запомнить меня»: сохранённые email/пароль возвращаются только при включённом флаге
    // и если оба значения не пустые.
    suspend fun getSavedCredentials(context: Context): SavedReloginResult? {
        val prefs = context.dataStore.data.first()
        // The flag must be explicitly true here, but getRememberCreds treats a missing flag as
        // true. With no flag stored, this returns null while getRememberCreds reports true.
        if (prefs[rememberCredsKey] != true) return null
        val email = prefs[savedEmailKey]?.takeIf { it.isNotBlank() } ?: return null
        // The password is decoded through TokenCodec before the blank check, so a stored value
        // that decodes to null or to blank text also makes the result null.
        val password = prefs[savedPasswordKey].let(TokenCodec::decode)?.takeIf { it.isNotBlank() } ?: return null
        return SavedReloginResult(email, password)
    }

    // Без сохранённого значения считается включённым.
    suspend fun getRememberCreds(context: Context): Boolean =
        context.dataStore.data.first()[rememberCredsKey] ?: true
}
