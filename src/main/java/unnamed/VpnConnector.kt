/*
 * VpnConnector is one class whose kind field picks which of several unrelated roles an instance
 * plays: converting a response body to a primitive, acting as an equality policy, locating TLS
 * socket classes, drawing a drawable or icon in Compose, handling sing-box command-client
 * callbacks, and running the connect flow. The connect flow starts in connect(). It reads stored
 * diagnostics and preferences, tears down the old session and sets the status to CONNECTING. It
 * then calls connectWithFailover, which tries node profiles in score order, and finally records
 * the outcome. writeStatus keeps the traffic counters on SingboxVpnService up to date, and
 * lastConnectedNodeId is shared state written by the failover logic.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.ConnectionEvents
import io.nekohasekai.libbox.LogIterator
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import java.io.IOException
import javax.net.ssl.SSLSocket
import kotlin.coroutines.EmptyCoroutineContext
import site.ixvoria.vpn.ConnectPlan
import site.ixvoria.vpn.NodeProfile
import site.ixvoria.vpn.QueuedDiagnostic
import site.ixvoria.vpn.bootstrap.Capabilities
import site.ixvoria.vpn.engine.SingboxVpnService

/** [kind] selects which of the shared behaviours an instance provides. */
class VpnConnector(@JvmField val kind: Int) : SocketAdapterFactory, Prioritized, CommandClientHandler, ContextKey, BodyConverter, EquivalencePolicy, HorizontalArranger, VerticalArranger {
    /**
     * Shared instances, one per kind value, so callers reuse a fixed behaviour instead of building
     * new objects.
     */
    companion object {
        /** Volatile so readers on other threads see the latest connected node id. */
        @JvmField
        @Volatile
        var lastConnectedNodeId: String? = null

        @JvmField
        val ADAPTER_0: VpnConnector = VpnConnector(0)

        @JvmField
        val ADAPTER_1: VpnConnector = VpnConnector(1)

        /**
         * Kind 2 makes equivalent() compare by identity and makes toString() return
         * ReferentialEqualityPolicy.
         */
        @JvmField
        val REFERENTIAL_EQUALITY_POLICY: VpnConnector = VpnConnector(2)

        /**
         * Kinds 3 through 10 each make convert() parse the body string into the primitive named by
         * the field.
         */
        @JvmField
        val BOOLEAN_CONVERTER: VpnConnector = VpnConnector(3)

        @JvmField
        val BYTE_CONVERTER: VpnConnector = VpnConnector(4)

        @JvmField
        val CHARACTER_CONVERTER: VpnConnector = VpnConnector(5)

        @JvmField
        val DOUBLE_CONVERTER: VpnConnector = VpnConnector(6)

        @JvmField
        val FLOAT_CONVERTER: VpnConnector = VpnConnector(7)

        @JvmField
        val INTEGER_CONVERTER: VpnConnector = VpnConnector(8)

        @JvmField
        val LONG_CONVERTER: VpnConnector = VpnConnector(9)

        @JvmField
        val SHORT_CONVERTER: VpnConnector = VpnConnector(10)

        @JvmField
        val ADAPTER_11: VpnConnector = VpnConnector(11)

        @JvmField
        val ADAPTER_12: VpnConnector = VpnConnector(12)

        @JvmField
        val ADAPTER_13: VpnConnector = VpnConnector(13)

        @JvmField
        val ADAPTER_14: VpnConnector = VpnConnector(14)

        @JvmField
        val ADAPTER_21_NF: KeyedAdapter = KeyedAdapter(21)

        @JvmField
        val ADAPTER_22_NF: KeyedAdapter = KeyedAdapter(22)

        @JvmField
        val ADAPTER_23_NF: KeyedAdapter = KeyedAdapter(23)

        @JvmField
        val ADAPTER_24_NF: KeyedAdapter = KeyedAdapter(24)

        @JvmField
        val ADAPTER_16: VpnConnector = VpnConnector(16)

        /**
         * Kind 17 gets the plain == comparison in equivalent() and reports itself as
         * StructuralEqualityPolicy.
         */
        @JvmField
        val STRUCTURAL_EQUALITY_POLICY: VpnConnector = VpnConnector(17)

        @JvmField
        val ADAPTER_18: VpnConnector = VpnConnector(18)

        @JvmField
        val NW_ADAPTER_0: DnsConfig = DnsConfig(0)

        @JvmField
        val NW_ADAPTER_1: DnsConfig = DnsConfig(1)

        @JvmField
        val ADAPTER_20: VpnConnector = VpnConnector(20)

        @JvmField
        val ADAPTER_21: VpnConnector = VpnConnector(21)

        @JvmField
        val NW_ADAPTER_13: DnsConfig = DnsConfig(13)

        @JvmField
        val DEFAULT_HOLDER: DefaultHolder = DefaultHolder()

        /**
         * Filters the profile's candidates with the given capabilities and callback, then reports
         * whether any survivor uses REALITY or HYSTERIA2. A profile with null candidates is
         * treated as empty and yields false.
         */
        @JvmStatic
        fun supportsRealityOrHysteria2(profile: NodeProfile, caps: Capabilities, callback: FrameCallbackBlock): Boolean {
            val candidates = AppState.filterCandidates(profile.candidates ?: emptyList(), caps, callback)
            return candidates.any {
                it.tunnelType == TunnelType.REALITY || it.tunnelType == TunnelType.HYSTERIA2
            }
        }

        /**
         * Tries the plan's node profiles one at a time, best score first, and returns as soon as
         * one connects. The result lists every node id attempted, in order, whether or not a
         * connection was made.
         */
        @JvmStatic
        fun connectWithFailover(owner: VpnConnector, context: Context, plan: ConnectPlan, caps: Capabilities, callback: FrameCallbackBlock, options: ConnectOptions, preferredNodeId: String?): ConnectResult {
            val callbacks = ConnectCallbacks(24)
            val hooks = ConnectHooks(26)
            val candidateConnector = CandidateConnector(caps, callback, callbacks, hooks, options, 1)
            var profiles: List<NodeProfile> = plan.profiles ?: emptyList()
            // With no profiles the plan itself is tried once. The id falls back to "legacy", and
            // the attempted list holds only that id on both success and failure.
            if (profiles.isEmpty()) {
                val outcome = candidateConnector.connect(context, plan) as AttemptOutcome
                if (outcome.tunnelType != null) {
                    val nodeId = plan.node?.id ?: "legacy"
                    lastConnectedNodeId = nodeId
                    return ConnectResult(nodeId, outcome.tunnelType, Repository.listOf(nodeId))
                }
                val nodeId2 = plan.node?.id ?: "legacy"
                return ConnectResult(null, null, Repository.listOf(nodeId2))
            }
            // When a preferred id is given, only matching profiles remain. If none match, the loop
            // never runs and the result has no node and an empty attempted list.
            if (preferredNodeId != null) {
                profiles = profiles.filter { it.node_id == preferredNodeId }
            }
            val scorer = CandidateScorer(caps, callback)
            // i is the position in the sorted list. It is used for placeholder ids and to look up
            // the following profile for the failover event.
            var i = 0
            val sorted = ListOps.sortedWith(profiles, ScoreComparator(scorer, 0))
            val attempted = ArrayList<String>()
            for (nodeProfile in sorted) {
                val next = i + 1
                nodeProfile as NodeProfile
                var nodeId = nodeProfile.node_id
                // A profile without an id gets a positional placeholder; for example, the third
                // profile becomes "unknown-2".
                if (nodeId == null) {
                    nodeId = "unknown-$i"
                }
                attempted.add(nodeId)
                Analytics.track("profile_attempted", nodeId)
                // A profile's own node and candidates take precedence. A missing node falls back
                // to the plan's node, and missing candidates become an empty list before the plan
                // is copied for this attempt.
                var node = nodeProfile.node
                if (node == null) {
                    node = plan.node
                }
                var candidates = nodeProfile.candidates
                if (candidates == null) {
                    candidates = emptyList()
                }
                val outcome = candidateConnector.connect(context, plan.copy(node = node, candidates = candidates)) as AttemptOutcome
                if (outcome.tunnelType != null) {
                    lastConnectedNodeId = nodeId
                    Analytics.track("profile_connected", nodeId)
                    return ConnectResult(nodeId, outcome.tunnelType, attempted)
                }
                // The failover event pairs the current id with the next one, or with "none" after
                // the last profile. Failing profiles a then b produce "a->b" and "b->none".
                val nextProfile = ListOps.getOrNull(next, sorted) as NodeProfile?
                var nextNodeId = nextProfile?.node_id
                if (nextNodeId == null) {
                    nextNodeId = "none"
                }
                Analytics.track("profile_failover", "$nodeId->$nextNodeId")
                i = next
            }
            return ConnectResult(null, null, attempted)
        }
    }

    /**
     * Fixed priority of zero for every kind.
     */
    override fun getPriority(): Float {
        return 0.0f
    }

    /**
     * Recognises Conscrypt sockets by a case-sensitive package prefix on the runtime class name.
     */
    override fun isConscryptSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket.javaClass.name.startsWith(
            "com.google.android.gms.org.conscrypt.",
            false
        )
    }

    /**
     * Walks up the superclass chain from the socket's concrete class until it finds a class whose
     * simple name is OpenSSLSocketImpl. The adapter is built on that class. If no such class
     * exists, the chain ends at a null superclass and an AssertionError is thrown.
     */
    override fun openSslSocketAdapter(sslSocket: SSLSocket): TlsSocketAdapter {
        val socketType: Class<*> = sslSocket.javaClass
        var socketClass: Class<*> = socketType
        while (socketClass.simpleName != "OpenSSLSocketImpl") {
            socketClass =
                socketClass.superclass ?: throw AssertionError(
                    "No OpenSSLSocketImpl superclass of socket of type $socketType"
                )
        }
        return OpenSslSocketAdapter(socketClass)
    }

    /**
     * Most command-client callbacks are no-ops here; only disconnected() and writeStatus() act.
     */
    override fun clearLogs() {
    }

    override fun connected() {
    }

    /**
     * The kind picks the target type: 3 Boolean, 4 Byte, 5 Char, 6 Double, 7 Float, 8 Int, 9 Long,
     * 10 Short, and any other kind returns the raw string. Numeric parses throw
     * NumberFormatException on malformed text. Boolean parsing yields true only for "true",
     * ignoring case.
     */
    override fun convert(v: Any?): Any? {
        return if (kind != 3) {
            if (kind == 4) {
                (v as ErrorBody).string().toByte()
            } else if (kind != 5) {
                if (kind != 6) {
                    if (kind != 7) {
                        if (kind != 8) {
                            if (kind != 9) {
                                if (kind == 10) {
                                    (v as ErrorBody).string().toShort()
                                } else {
                                    (v as ErrorBody).string()
                                }
                            } else {
                                (v as ErrorBody).string().toLong()
                            }
                        } else {
                            (v as ErrorBody).string().toInt()
                        }
                    } else {
                        (v as ErrorBody).string().toFloat()
                    }
                } else {
                    (v as ErrorBody).string().toDouble()
                }
            } else {
                // A Character needs exactly one character. "ab" throws an IOException reporting
                // length 2, and an empty body reports 0.
                val body = (v as ErrorBody).string()
                if (body.length != 1) {
                    throw IOException("Expected body of length 1 for Character conversion but was ${body.length}")
                }
                body[0]
            }
        } else {
            (v as ErrorBody).string().toBoolean()
        }
    }

    /**
     * Null or blank messages are dropped silently; only a non-blank reason is logged as a warning.
     */
    override fun disconnected(message: String?) {
        if (message == null) {
            return
        }
        if (!message.isBlank()) {
            Log.w("SingboxVpnService", "sing-box status client disconnected: $message")
        }
    }

    /**
     * The last flag passed to placeItems is true only for right-to-left layouts.
     */
    override fun arrangeHorizontal(density: LayoutDensity, totalSize: Int, sizes: IntArray, layoutDirection: LayoutDirection, outPositions: IntArray) {
        if (layoutDirection == LayoutDirection.Ltr) {
            ArrangementMath.placeItems(totalSize, sizes, outPositions, false)
        } else {
            ArrangementMath.placeItems(totalSize, sizes, outPositions, true)
        }
    }

    /**
     * Vertical placement has no layout direction, so the flag is always false.
     */
    override fun arrangeVertical(totalSize: Int, density: LayoutDensity, sizes: IntArray, outPositions: IntArray) {
        ArrangementMath.placeItems(totalSize, sizes, outPositions, false)
    }

    /**
     * Kind 2 compares by identity; every other kind uses structural ==.
     */
    override fun equivalent(a: Any?, b: Any?): Boolean {
        return if (kind != 2) {
            a == b
        } else {
            a === b
        }
    }

    /**
     * Fills the available space and paints the drawable behind it. The draw callback is remembered
     * per drawable instance, so it is rebuilt only when a different drawable is passed.
     */
    @Composable
    fun drawDrawable(drawable: Drawable) {
        val modifier = SizeModifiers.fill(ModifierRoot.base, LayoutDefaults.full)
        val onDraw = remember(drawable) { DrawCallback(drawable, 26) }
        val drawBackground = DrawModifiers.behind(modifier, onDraw)
        DrawSurface.show(drawBackground)
    }

    /**
     * The drawable is loaded once per icon and context pair. If loading returns null, nothing is
     * composed.
     */
    @Composable
    fun drawIcon(icon: Icon) {
        val context = LocalContext.current
        val drawable = remember(icon, context) {
            icon.loadDrawable(context)
        } ?: return
        drawDrawable(drawable)
    }

    override fun initializeClashMode(iterator: StringIterator, mode: String?) {
    }

    /**
     * Synchronized, so at most one connect runs at a time on a given instance. Reading the queued
     * diagnostic is best-effort: any exception leaves diag null, and connecting goes ahead.
     */
    @Synchronized
    fun connect(context: Context, plan: ConnectPlan): ConnectResult {
        val startedAtMs = SystemClock.elapsedRealtime()
        var diag: QueuedDiagnostic? = null
        try {
            diag = Repository.runBlocking(
                EmptyCoroutineContext,
                StoreQuery(context, null, 4)
            ) as QueuedDiagnostic?
        } catch (e: Exception) {
        }
        // The previous session is torn down before the status moves to CONNECTING, so observers
        // never see CONNECTING while the old tunnel still runs.
        AppState.teardown(context, false)
        AppState.status.value = VpnStatus.CONNECTING
        try {
            val protocolPreference = Repository.runBlocking(
                EmptyCoroutineContext,
                StoreQuery(context, null, 2)
            ) as ConnectErrorInfo
            val preferredNodeId = Repository.runBlocking(
                EmptyCoroutineContext,
                StoreQuery(context, null, 3)
            ) as String?

            val finalPlan = protocolPreference.applyTo(plan)

            // Capabilities come from the stored protocol preference applied to the original plan
            // and the session's base capabilities. Candidate selection therefore respects that
            // preference.
            val result = connectWithFailover(
                this,
                context,
                finalPlan,
                protocolPreference.capabilitiesFor(plan, SessionManager.baseCapabilities),
                AppState.defaultCallback,
                ConnectOptions(1),
                preferredNodeId
            )

            // There is no intermediate state after an attempt: the status is UP on success and
            // DOWN otherwise.
            val nextStatus = if (result.isConnected()) VpnStatus.UP else VpnStatus.DOWN
            AppState.status.value = nextStatus

            // The diagnostic is stamped with the connected node, or the last attempted one on
            // failure. Attempts on a then b that both fail give b. The protocol is empty when no
            // tunnel came up.
            val queuedDiagnostic = if (diag != null) {
                val diagnosticReport = diag.report
                val finalNodeId = result.nodeId ?: ListOps.lastOrNull(result.attempted) as String?
                val finalProtocol = result.tunnelType?.name ?: ""
                diag.copy(
                    report = diagnosticReport.copy(
                        node_id = finalNodeId,
                        protocol = finalProtocol
                    )
                )
            } else {
                null
            }

            // Success records a null error and 1; failure records "connect_failed" and 0. Elapsed
            // time uses elapsedRealtime, which keeps counting through wall-clock changes.
            DiagnosticOutbox.enqueueDiagnostic(
                context,
                queuedDiagnostic,
                OutcomeInfo(
                    if (result.isConnected()) null else "connect_failed",
                    if (result.isConnected()) 1 else 0,
                    1
                ),
                SystemClock.elapsedRealtime() - startedAtMs
            )

            if (result.isConnected()) {
                Telemetry.onConnected(context.applicationContext)
            }

            return result

        } catch (e2: Exception) {
            // On an exception, the diagnostic is enqueued as read, with no node or protocol
            // stamped, under "connect_error". The state is then torn down again and the exception
            // is rethrown to the caller.
            DiagnosticOutbox.enqueueDiagnostic(
                context,
                diag,
                OutcomeInfo(
                    "connect_error",
                    0,
                    1
                ),
                SystemClock.elapsedRealtime() - startedAtMs
            )
            AppState.teardown(context, false)
            throw e2
        }
    }

    override fun setDefaultLogLevel(i: Int) {
    }

    /**
     * Kinds 2, 17 and 29 have fixed names; every other kind uses the default Object string.
     */
    override fun toString(): String {
        return if (kind != 2) {
            if (kind == 17) "StructuralEqualityPolicy"
            else if (kind != 29) super.toString()
            else "Arrangement#Center"
        } else {
            "ReferentialEqualityPolicy"
        }
    }

    override fun updateClashMode(s: String?) {
    }

    override fun writeConnectionEvents(connectionEvents: ConnectionEvents?) {
    }

    override fun writeGroups(outboundGroupIterator: OutboundGroupIterator?) {
    }

    override fun writeLogs(logIterator: LogIterator?) {
    }

    /**
     * Ignores null messages and messages without traffic data, and clamps negative totals to zero.
     * Both counters are overwritten when either total grows: stored 100/50 followed by 120/40
     * stores 120 and 40. The last-traffic time is set only when both totals are positive.
     */
    override fun writeStatus(statusMessage: StatusMessage?) {
        if (statusMessage == null || !statusMessage.trafficAvailable) return
        val downlinkTotal = maxOf(statusMessage.downlinkTotal, 0L)
        val uplinkTotal = maxOf(statusMessage.uplinkTotal, 0L)
        if (downlinkTotal <= SingboxVpnService.receivedBytes && uplinkTotal <= SingboxVpnService.sentBytes) return
        SingboxVpnService.receivedBytes = downlinkTotal
        SingboxVpnService.sentBytes = uplinkTotal
        if (downlinkTotal > 0L && uplinkTotal > 0L) {
            SingboxVpnService.lastTrafficAtMs = System.currentTimeMillis()
        }
    }
}
