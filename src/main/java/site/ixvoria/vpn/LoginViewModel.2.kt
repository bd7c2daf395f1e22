package site.ixvoria.vpn

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * Declared once at top level so every Context shares one DataStore for this file; a second
 * instance on the same file fails at runtime.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "ixvoria_prefs")

internal val ACCESS_TOKEN: Preferences.Key<String> = stringPreferencesKey("access_token")
internal val REFRESH_TOKEN: Preferences.Key<String> = stringPreferencesKey("refresh_token")
internal val DEVICE_ID: Preferences.Key<String> = stringPreferencesKey("device_id")

private val NODE_ID: Preferences.Key<String> = stringPreferencesKey("selected_node_id")
private val NODE_LABEL: Preferences.Key<String> = stringPreferencesKey("selected_node_label")

/**
 * Each read takes one snapshot, so separate reads may come from different writes.
 */
suspend fun Context.readAccessToken(): String? = dataStore.data.first()[ACCESS_TOKEN]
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

suspend fun Context.saveSelectedNode(id: String?, label: String?) {
    dataStore.edit {
        // Blank values are removed rather than stored, so readers see null, never an empty string.
        if (id.isNullOrBlank()) it.remove(NODE_ID) else it[NODE_ID] = id
        if (label.isNullOrBlank()) it.remove(NODE_LABEL) else it[NODE_LABEL] = label
    }
}

/**
 * All five keys go in one atomic edit, including the device id and the selected node, so every
 * read returns null afterwards.
 */
suspend fun Context.clearSession() {
    dataStore.edit {
        it.remove(ACCESS_TOKEN)
        it.remove(REFRESH_TOKEN)
        it.remove(DEVICE_ID)
        it.remove(NODE_ID)
        it.remove(NODE_LABEL)
    }
}
