/*
 * Polls tunnel stats every 3 seconds without end. When the handshake is older than deadThreshold,
 * it fetches a fresh config with the stored token and brings the tunnel up again. Callers see
 * stats and the reconnecting flag live through the shared MutableState holders and the LongRef.
 */
package site.ixvoria.vpn

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun reconnectLoop(
    deadThreshold: Long,
    lastReconnectAt: Ref.LongRef,
    context: Context,
    stats: MutableState<WgManager.TunnelStats?>,
    busy: MutableState<Boolean>,
    reconnecting: MutableState<Boolean>,
) {
    while (true) {
        withContext(Dispatchers.IO) { refreshStats(context, stats) }
        // Missing stats or a missing handshake age give null, which never counts as dead.
        val dead = stats.value?.handshakeAgeSec?.let { it > deadThreshold }
        val now = System.currentTimeMillis()
        // Reconnect at most once every 15 seconds while the handshake is stale
        if (dead == true && !busy.value && now - lastReconnectAt.element > 15_000) {
            lastReconnectAt.element = now
            reconnecting.value = true
            try {
                val token = readAccessToken(context)
                // With a blank or missing token no reconnect happens, yet the 15-second window has
                // already been used.
                if (!token.isNullOrBlank()) {
                    val conf = withContext(Dispatchers.IO) { loadConfig(context, token) }
                    withContext(Dispatchers.IO) { bringUp(context, conf) }
                }
            } catch (e: Exception) {
                // Ignored; the next tick tries again
            } finally {
                reconnecting.value = false
            }
        }
        delay(3000L)
    }
}
