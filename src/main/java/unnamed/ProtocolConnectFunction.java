/*
 * Packs two unrelated two-argument functions, chosen by kind. Kind 0 is a composable body that
 * emits one layout node with a box policy and a modifier carrying a remembered callback, then
 * renders two children inside it. Any other kind tries to connect a tunnel: the plan's candidates
 * are resolved to (candidate, tunnel type) pairs and the last successful type is moved to the
 * front. Each pair is then turned into a config string, started through the handler looked up for
 * its type, and verified. The first verified type is stored in AppState.lastConnected and returned
 * with the types attempted; if none is verified the result has a null type, and any throwable is
 * rethrown unchanged.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import site.ixvoria.vpn.Candidate;
import site.ixvoria.vpn.ConnectPlan;
import site.ixvoria.vpn.bootstrap.Capabilities;

public final class ProtocolConnectFunction implements Function2 {
    public final int kind;
    /**
     * The five slots hold different types depending on kind: for kind 0 a modifier, mutable state,
     * composable lambda, session holder and action; otherwise capabilities, a block mapping a
     * tunnel type to its handler, a prober, a sink and a probe source.
     */
    public final Object first;
    public final Object second;
    public final LayoutSlot third;
    public final Object fourth;
    public final LayoutSlot fifth;

    public ProtocolConnectFunction(Object first, Object second, LayoutSlot third, Object fourth, LayoutSlot fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        try {
            switch (this.kind) {
                case 0:
                    Modifier2 modifier = (Modifier2) this.first;
                    MutableState mutableState = (MutableState) this.second;
                    ComposableLambda composableLambda = (ComposableLambda) this.third;
                    SessionHolder sessionHolder = (SessionHolder) this.fourth;
                    VoidAction voidAction = (VoidAction) this.fifth;
                    Composer composer = (Composer) p1;
                    int changedFlags = ((Integer) p2).intValue();
                    // Bit 0 of changedFlags and whether the low two bits equal 2 let the composer
                    // decide whether this body must run or can skip to the end of its group.
                    if (composer.shouldExecute(changedFlags & 1, (changedFlags & 3) != 2)) {
                        Object remembered = composer.rememberedValue();
                        // The adapter is built only when the slot still holds the empty sentinel,
                        // as on first composition, and is reused afterwards so the modifier
                        // callback keeps the same instance.
                        if (remembered == ComposerSentinel.empty) {
                            remembered = new FunctionAdapter(mutableState, 2);
                            composer.updateRememberedValue(remembered);
                        }
                        Modifier2 withCallback = ComposeLambdas.withCallback(modifier, (FrameCallbackBlock) remembered);
                        BoxPolicy boxPolicy = BoxPolicies.policyFor(ContextKeys.boxAlignment, true);
                        int hashCode = Long.hashCode(composer.compoundKeyHash);
                        k51 locals = composer.currentLocals();
                        Modifier2 materialized = ModifierFactory.materialize(composer, withCallback);
                        NodeApplierHolder.instance.getClass();
                        ComposerUpdate composerUpdate = ComposeNodeKeys.factory;
                        // startReusableNode must come before the node choice: while inserting, a
                        // new node is created from the factory; otherwise the node already in this
                        // slot is reused.
                        composer.startReusableNode();
                        if (!composer.inserting) {
                            composer.useNode();
                        } else {
                            composer.createNode(composerUpdate);
                        }
                        // Policy, locals, compound hash and the attach hook are written before the
                        // modifier, which was materialized above against the composer's current
                        // locals.
                        ComposeUpdater.set(composer, ComposeNodeKeys.setPolicy, boxPolicy);
                        ComposeUpdater.set(composer, ComposeNodeKeys.setLocals, locals);
                        ComposeUpdater.setCompoundHash(composer, hashCode, ComposeNodeKeys.setHash);
                        ComposeUpdater.apply(composer, ComposeNodeKeys.onAttach);
                        ComposeUpdater.set(composer, ComposeNodeKeys.setModifier, materialized);
                        // Both children are emitted between startReusableNode and endNode(true),
                        // so they become this node's content.
                        composableLambda.d(composer, 0);
                        sessionHolder.render(voidAction, composer, 6);
                        composer.endNode(true);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.a;
                default:
                    Capabilities capabilities = (Capabilities) this.first;
                    FrameCallbackBlock frameCallbackBlock = (FrameCallbackBlock) this.second;
                    CandidateProber candidateProber = (CandidateProber) this.third;
                    ConnectionSink connectionSink = (ConnectionSink) this.fourth;
                    ProbeSource probeSource = (ProbeSource) this.fifth;
                    Context context = (Context) p1;
                    ConnectPlan connectPlan = (ConnectPlan) p2;
                    // These getClass calls throw NullPointerException on a null argument, failing
                    // before any candidate is touched.
                    context.getClass();
                    capabilities.getClass();
                    frameCallbackBlock.getClass();
                    List<Candidate> candidates = connectPlan.getCandidates();
                    // A plan with no candidate list is treated as empty, which ends in a
                    // ConnectResult with a null type and no attempts.
                    if (candidates == null) {
                        candidates = EmptyList.f;
                    }
                    List<PairResult<Candidate, TunnelType>> ordered = AppState.resolveCandidates(candidates, capabilities, frameCallbackBlock);
                    TunnelType tunnelType = AppState.lastConnected;
                    // Move the last connected protocol to the front, unless it is AmneziaWG and Reality or Hysteria2 is offered.
                    if (tunnelType != null) {
                        boolean skipReorder = false;
                        boolean found = false;
                        if (tunnelType == TunnelType.AMNEZIAWG && (!ordered.isEmpty())) {
                            Iterator<PairResult<Candidate, TunnelType>> it = ordered.iterator();
                            while (it.hasNext()) {
                                TunnelType otherType = (TunnelType) it.next().second;
                                if (otherType == TunnelType.REALITY || otherType == TunnelType.HYSTERIA2) {
                                    skipReorder = true;
                                    break;
                                }
                            }
                        }
                        if (!skipReorder) {
                            Iterator<PairResult<Candidate, TunnelType>> it2 = ordered.iterator();
                            // Finds the index of the first pair whose type equals the last
                            // connected type, or -1 when none does.
                            int index = 0;
                            while (true) {
                                if (it2.hasNext()) {
                                    if (it2.next().second == tunnelType) {
                                        found = true;
                                        break;
                                    }
                                    index++;
                                } else {
                                    index = -1;
                                    break;
                                }
                            }
                            // Index 0 needs no move, and the move is done on a copy so the list
                            // from resolveCandidates is left as it was. Example: types [A, B, C]
                            // with last connected B give index 1 and become [B, A, C].
                            if (found && index > 0) {
                                ArrayList reordered = new ArrayList(ordered);
                                reordered.add(0, reordered.remove(index));
                                ordered = reordered;
                            }
                        }
                    }
                    // Holds each type whose config was non-blank, in the order tried; it is
                    // returned on success and on exhaustion.
                    ArrayList attempted = new ArrayList();
                    for (PairResult<Candidate, TunnelType> pairResult : ordered) {
                        Candidate candidate = (Candidate) pairResult.first;
                        TunnelType candidateType = (TunnelType) pairResult.second;
                        // Interruption is checked before each candidate; an interrupted thread
                        // ends the loop with InterruptedException instead of a result.
                        if (!Thread.currentThread().isInterrupted()) {
                            // A null handler skips the candidate without recording it as
                            // attempted.
                            ProtocolHandler handler = (ProtocolHandler) frameCallbackBlock.invoke(candidateType);
                            if (handler != null) {
                                candidate.getClass();
                                // Ordinal 0 builds a VLESS outbound with Reality, ordinal 1 a
                                // Hysteria2 outbound, and ordinals 2 and 3 use the candidate's
                                // WireGuard config text; any other ordinal goes to
                                // WhenBranches.unmatched.
                                int ordinal = candidateType.ordinal();
                                String config;
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        if (ordinal == 2 || ordinal == 3) {
                                            config = candidate.getWgConf();
                                        } else {
                                            WhenBranches.unmatched();
                                            return null;
                                        }
                                    } else {
                                        // Missing params give a null config, so the candidate is
                                        // skipped below.
                                        Map<String, Object> params = candidate.getParams();
                                        if (params != null) {
                                            String server = AppState.readString(params, "server");
                                            int port = AppState.readPort(params);
                                            String password = AppState.readString(params, "password");
                                            String sni = AppState.readString(params, "sni");
                                            Object obfsValue = params.get("obfs");
                                            String obfs = obfsValue instanceof String ? (String) obfsValue : null;
                                            if (obfs != null && StringUtils.isBlank(obfs)) {
                                                obfs = null;
                                            }
                                            // A null server, password or sni throws
                                            // NullPointerException, which is not caught inside the
                                            // loop and so ends the whole connect attempt through
                                            // the outer catch.
                                            server.getClass();
                                            password.getClass();
                                            sni.getClass();
                                            ConfigOptions options = new ConfigOptions();
                                            // Text values go through ContextRunner.quote, with the
                                            // host passed through normalizeHost first, while the
                                            // port and the enabled flag are inserted as raw
                                            // strings.
                                            ArrayList fields = new ArrayList();
                                            fields.add(new PairResult("type", ContextRunner.quote("hysteria2")));
                                            fields.add(new PairResult("tag", ContextRunner.quote("proxy")));
                                            fields.add(new PairResult("server", ContextRunner.quote(ContextRunner.normalizeHost(server))));
                                            fields.add(new PairResult("server_port", String.valueOf(port)));
                                            fields.add(new PairResult("password", ContextRunner.quote(password)));
                                            if (obfs != null && obfs.length() != 0) {
                                                fields.add(new PairResult("obfs", ContextRunner.jsonObject(new PairResult("type", ContextRunner.quote("salamander")), new PairResult("password", ContextRunner.quote(obfs)))));
                                            }
                                            fields.add(new PairResult("tls", ContextRunner.jsonObject(new PairResult("enabled", "true"), new PairResult("server_name", ContextRunner.quote(sni)))));
                                            PairResult[] fieldArray = (PairResult[]) fields.toArray(new PairResult[0]);
                                            config = ContextRunner.buildConfig(ContextRunner.jsonObject(fieldArray), options);
                                        } else {
                                            config = null;
                                        }
                                    }
                                } else {
                                    Map<String, Object> params = candidate.getParams();
                                    if (params != null) {
                                        String server = AppState.readString(params, "server");
                                        int port = AppState.readPort(params);
                                        String uuid = AppState.readString(params, "uuid");
                                        String flow = AppState.readString(params, "flow");
                                        String sni = AppState.readString(params, "sni");
                                        String publicKey = AppState.readString(params, "public_key");
                                        String shortId = AppState.readString(params, "short_id");
                                        String fingerprint = AppState.readString(params, "fingerprint");
                                        // A blank fingerprint falls back to chrome for the uTLS
                                        // setting.
                                        if (StringUtils.isBlank(fingerprint)) {
                                            fingerprint = "chrome";
                                        }
                                        // As with Hysteria2, a null required field throws and ends
                                        // the whole connect loop instead of skipping the
                                        // candidate.
                                        server.getClass();
                                        uuid.getClass();
                                        flow.getClass();
                                        sni.getClass();
                                        publicKey.getClass();
                                        shortId.getClass();
                                        ConfigOptions options = new ConfigOptions();
                                        config = ContextRunner.buildConfig(ContextRunner.jsonObject(new PairResult("type", ContextRunner.quote("vless")), new PairResult("tag", ContextRunner.quote("proxy")), new PairResult("server", ContextRunner.quote(ContextRunner.normalizeHost(server))), new PairResult("server_port", String.valueOf(port)), new PairResult("uuid", ContextRunner.quote(uuid)), new PairResult("flow", ContextRunner.quote(flow)), new PairResult("packet_encoding", ContextRunner.quote("xudp")), new PairResult("tls", ContextRunner.jsonObject(new PairResult("enabled", "true"), new PairResult("server_name", ContextRunner.quote(sni)), new PairResult("utls", ContextRunner.jsonObject(new PairResult("enabled", "true"), new PairResult("fingerprint", ContextRunner.quote(fingerprint)))), new PairResult("reality", ContextRunner.jsonObject(new PairResult("enabled", "true"), new PairResult("public_key", ContextRunner.quote(publicKey)), new PairResult("short_id", ContextRunner.quote(shortId))))))), options);
                                    } else {
                                        config = null;
                                    }
                                }
                                // A candidate with no usable config is skipped without being
                                // recorded as attempted or reported as failed.
                                if (config == null || StringUtils.isBlank(config)) {
                                    continue;
                                } else {
                                    // The type is recorded and set as proto_attempted before
                                    // start, so a start that fails still shows up in the returned
                                    // attempts.
                                    attempted.add(candidateType);
                                    Analytics analytics = Analytics.instance;
                                    String attemptedName = candidateType.name();
                                    synchronized (analytics) {
                                        Analytics.setProperty("proto_attempted", attemptedName);
                                    }
                                    try {
                                        handler.start(context, config);
                                    } catch (Throwable error) {
                                        // A failed start is cleaned up with stop, and any error
                                        // from stop is swallowed. Interruption and cancellation
                                        // are then rethrown to end the loop; any other error is
                                        // reported together with the fallback type, and the next
                                        // candidate is tried.
                                        try {
                                            handler.stop(context);
                                        } catch (Throwable ignored) {
                                        }
                                        if (error instanceof InterruptedException) {
                                            throw error;
                                        }
                                        if (error instanceof CancellationException) {
                                            throw error;
                                        }
                                        Analytics.instance.reportFailure(candidateType.name(), AppState.fallbackFor(ordered, candidateType));
                                        continue;
                                    }
                                    boolean connected;
                                    try {
                                        // Unlike a failed start, an exception from verification
                                        // stops the handler and then propagates, ending the loop
                                        // instead of moving on; only Exception is caught, so an
                                        // Error propagates without the stop call.
                                        connected = AppState.verifyConnection(context, handler, candidateProber, connectionSink, probeSource);
                                    } catch (Exception exception) {
                                        try {
                                            handler.stop(context);
                                        } catch (Throwable ignored) {
                                        }
                                        throw exception;
                                    }
                                    // Success stores the type so the next run tries it first, and
                                    // returns it with every type attempted so far, this one
                                    // included.
                                    if (connected) {
                                        AppState.lastConnected = candidateType;
                                        String connectedName = candidateType.name();
                                        synchronized (analytics) {
                                            Analytics.setProperty("proto_connected", connectedName);
                                        }
                                        analytics.track(AnalyticsEvent.PROTO_OK);
                                        return new ConnectResult(candidateType, attempted);
                                    }
                                    // A handler that started but was not verified is stopped and
                                    // reported like a failed start, then the loop moves on.
                                    try {
                                        handler.stop(context);
                                    } catch (Throwable ignored) {
                                    }
                                    Analytics.instance.reportFailure(candidateType.name(), AppState.fallbackFor(ordered, candidateType));
                                }
                            }
                        } else {
                            throw new InterruptedException();
                        }
                    }
                    // Reached when every pair was skipped or failed; the type is null and
                    // attempted lists what was tried.
                    return new ConnectResult(null, attempted);
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as InterruptedException leave through here unwrapped, even
            // though invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as it is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
