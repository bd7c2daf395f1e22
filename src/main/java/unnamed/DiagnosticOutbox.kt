/*
 * Persists diagnostic reports as one JSON array, passed through TokenCodec, under the pending key
 * of the diagnostic_outbox SharedPreferences, and sends them from a background loop.
 * enqueueDiagnostic and flushQueue serialize on a coroutine Mutex. loadPending, savePending and
 * removeDiagnostic also synchronize on the object's monitor. startSync keeps calling flushQueue,
 * which posts only the reports owned by the uid in the current access token and deletes each one
 * once the server accepts it. buildReport creates the items to enqueue and tags each one with the
 * uid that extractUid reads from a token.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import site.ixvoria.vpn.ApiClient
import site.ixvoria.vpn.DiagnosticReport
import site.ixvoria.vpn.QueuedDiagnostic
import site.ixvoria.vpn.readAccessToken
import java.time.Instant

// Queue for diagnostic reports, kept in SharedPreferences.
object DiagnosticOutbox {

    /**
     * With SupervisorJob, an exception in one launched coroutine does not cancel the scope, so the
     * sync loop and later enqueues keep running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A coroutine Mutex can stay held across the suspending network calls in flushQueue, which a
     * monitor lock cannot.
     */
    private val lock = Mutex()
    private val gson = Gson()

    /** Removes every queued diagnostic with the same report id and owner. */
    @Synchronized
    fun removeDiagnostic(context: Context, item: QueuedDiagnostic) {
        // Rereads storage instead of editing a caller's list, so the 7-day and 100-item limits in
        // loadPending are applied again before saving.
        val remaining = loadPending(context)
            .filterNot { it.report.id == item.report.id && it.owner == item.owner }
            .toMutableList()
        savePending(context, remaining)
    }

    /** Enqueue a diagnostic for delivery. */
    fun enqueueDiagnostic(context: Context, item: QueuedDiagnostic?, measurement: MeasureResult? = null, value: Long? = null) {
        if (item == null) return
        // The write happens later on the IO scope, so the item may not be stored yet when this
        // method returns.
        scope.launch {
            lock.withLock {
                val pending = loadPending(context)
                // Same report id and owner counts as a duplicate, the same rule removeDiagnostic
                // uses. A repeated enqueue is dropped and does not replace the stored copy.
                if (pending.any { it.report.id == item.report.id && it.owner == item.owner }) return@withLock
                pending.add(item)
                savePending(context, pending)
            }
        }
    }

    /** Start flushing queued diagnostics in the background. */
    @JvmStatic
    fun startSync(context: Context) {
        // The endless loop holds the application context, not the caller's context. Each call
        // launches one more loop.
        val app = context.applicationContext
        scope.launch {
            while (true) {
                val flushed = flushQueue(app)
                // After a flush that sent something, the loop waits 4 s. Otherwise it waits 15 s:
                // that covers no token, no uid, nothing pending, or a first post that failed.
                delay(if (flushed) 4_000L else 15_000L)
            }
        }
    }

    /**
     * Posts the signed-in account's pending reports, removing each one the server accepts and
     * keeping the rest; true when any was accepted.
     */
    private suspend fun flushQueue(context: Context): Boolean = lock.withLock {
        val token = readAccessToken(context) ?: return false
        val uid = extractUid(token) ?: return false
        var accepted = false
        // Iterates a snapshot taken once. Reports owned by other uids stay stored, untouched,
        // until a token carrying that uid is present.
        for (item in loadPending(context).filter { it.owner == uid }) {
            val ok = try {
                ApiClient.api.submitDiagnostic("Bearer $token", item.report).isSuccessful
            } catch (_: Exception) { false }
            // An exception or a non-success response stops the loop, so the remaining reports keep
            // their stored order for the next cycle.
            if (!ok) break
            // Runs while the Mutex is held. It rereads and rewrites the whole stored list for each
            // accepted item.
            removeDiagnostic(context, item)
            accepted = true
        }
        accepted
    }

    // Keeps only reports measured within the last 7 days, at most 100 of them.
    @Synchronized
    fun loadPending(context: Context): MutableList<QueuedDiagnostic> {
        // Any exception returns an empty list, including one Instant.parse throws on a bad
        // measured_at. One malformed entry therefore hides every stored report.
        return try {
            val p = context.getSharedPreferences("diagnostic_outbox", Context.MODE_PRIVATE)
                .getString("pending", null)
                .let(TokenCodec::decode) ?: "[]"
            // For example, a report measured 8 days ago fails the 604800-second cutoff and is
            // dropped. Of 150 fresh items, only the last 100 remain, which are the most recently
            // appended.
            gson.fromJson(p, Array<QueuedDiagnostic>::class.java)
                ?.filter { Instant.parse(it.report.measured_at) > Instant.now().minusSeconds(604800) }
                ?.takeLast(100)
                ?.toMutableList() ?: mutableListOf()
        } catch (_: Exception) { mutableListOf() }
    }

    /**
     * commit writes synchronously, so a following loadPending sees the new list. Its boolean
     * result is not checked, and only the last 100 items are written.
     */
    @Synchronized
    fun savePending(context: Context, items: MutableList<QueuedDiagnostic>) {
        context.getSharedPreferences("diagnostic_outbox", Context.MODE_PRIVATE)
            .edit()
            .putString("pending", gson.toJson(items.takeLast(100)).let(TokenCodec::encode))
            .commit()
    }

    // Builds a QueuedDiagnostic from the current network conditions.
    // Returns null if no uid can be read from the access token.
    suspend fun buildReport(context: Context, check: String, result: String, nodeId: String): QueuedDiagnostic? {
        // The uid comes from the JWT payload of the access token.
        val uid = extractUid(AccountStore.getAccessToken(context)) ?: return null
        // Device id is optional.
        val deviceId = AccountStore.getDeviceId(context)?.takeIf { it.isNotBlank() }
        // Instant.toString gives ISO-8601 UTC text, which loadPending later parses back with
        // Instant.parse.
        val measuredAt = Instant.now().toString()
        val networkType = try {
            val cm = context.getSystemService(ConnectivityManager::class.java)!!
            // The first network with both INTERNET and NOT_VPN capabilities is chosen. The when
            // tests Wi-Fi, then cellular, then Ethernet, so a network with several transports
            // reports the first match. Any exception, such as a null service hitting the !!, gives
            // unknown.
            val caps = cm.allNetworks
                .mapNotNull { cm.getNetworkCapabilities(it) }
                .firstOrNull { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) }
            when {
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "mobile"
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "ethernet"
                else -> "unknown"
            }
        } catch (_: Exception) { "unknown" }
        // Only the ids, time, network, kind and failure carry values. The counts and
        // downloaded_bytes are 0, version and protocol are empty, and the timing, loss and speed
        // fields are null.
        val report = DiagnosticReport(
            account_id = uid,
            device_id = deviceId,
            node_id = nodeId,
            measured_at = measuredAt,
            network = networkType,
            kind = check,
            failure = result,
            version = "",
            protocol = "",
            successful = 0,
            attempted = 0,
            https_ms = null,
            ping_ms = null,
            loss_percent = null,
            download_mbps = null,
            downloaded_bytes = 0,
            connection_ms = null,
        )
        // flushQueue compares owner with the uid of the token in use at send time.
        return QueuedDiagnostic(owner = uid, report = report)
    }

    /**
     * Takes the second dot-separated segment, base64url-decodes it without padding, parses it as
     * JSON and returns its uid. A null token or one without a dot gives null. A missing uid
     * becomes an empty string through optString, which takeIf then turns into null. Bad Base64 or
     * JSON is caught and also gives null.
     */
    fun extractUid(token: String?): String? = try {
        token
            ?.split('.')
            ?.getOrNull(1)
            ?.let {
                Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                    .toString(Charsets.UTF_8)
            }
            ?.let(::JSONObject)
            ?.optString("uid")
            ?.takeIf { it.isNotBlank() }
    } catch (_: Exception) { null }
}
