/*
 * Runs a set of unrelated suspend blocks through one resumable coroutine state machine, with kind
 * choosing the block. The blocks cover animation and frame loops, flow sharing, token saving,
 * payment creation, device removal, text classifier and lock handling, and job replacement. invoke
 * calls create, which copies the four slots into a fresh instance and, for kinds that take an
 * argument, stores it in captured; invokeSuspend then runs the block for that kind. label records
 * the suspension point reached, so a resume re-enters the same branch after the call that
 * suspended, and some kinds park locals in held and captured while suspended. What param1, param2,
 * held and captured mean therefore differs per kind, as the casts in create and invokeSuspend
 * show.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import site.ixvoria.vpn.CreatePaymentRequest
import site.ixvoria.vpn.Device
import site.ixvoria.vpn.IxvoriaApi
import site.ixvoria.vpn.Plan
import site.ixvoria.vpn.R
import site.ixvoria.vpn.RefreshResponse

/**
 * Coroutine body shared by several suspend blocks; [kind] selects the block that runs.
 */
class ReplaceDeviceAction : SuspendLambda, Function2 {
    /**
     * Suspension point reached: 0 before the block starts, then set just before each suspending
     * call so that invokeSuspend, on resume, skips to the code after that call. Instances returned
     * by create always start at 0.
     */
    var label = 0
    /**
     * Selects the branch in invoke, create and invokeSuspend; any value that create does not list
     * is rebuilt as kind 14.
     */
    val kind: Int
    /**
     * param1, param2, held and captured are untyped slots whose meaning depends on kind; the casts
     * in create show which type each kind expects in which slot.
     */
    val param1: Any?
    val param2: Any?
    var held: Any? = null
    /**
     * Receives the invoke argument for kinds 0, 4, 6, 7, 13 and 14, assigned by create after
     * construction.
     */
    var captured: Any? = null

    /**
     * Used by create for kinds 6, 9 and 10, whose held slot starts null because it only carries
     * spilled state.
     */
    constructor(param1: Any?, param2: Any?, completion: Continuation?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.param1 = param1
        this.param2 = param2
    }

    /**
     * Used for kinds 0, 4, 7, 12, 13 and 14, and by kind 5 to build its kind 4 command handler
     * with a null completion.
     */
    constructor(held: Any?, param1: Any?, param2: Any?, completion: Continuation?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.held = held
        this.param1 = param1
        this.param2 = param2
    }

    /**
     * Used for kinds 1, 2, 3, 8 and 11, which need all four slots filled from the start.
     */
    constructor(captured: Any?, held: Any?, param1: Any?, param2: Any?, completion: Continuation?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.captured = captured
        this.held = held
        this.param1 = param1
        this.param2 = param2
    }

    // Shares an upstream flow into a shared flow according to the sharing start policy.
    constructor(started: SharingStarted?, upstream: ValueFlow?, shared: SharedValueFlow?, initialValue: Any?, completion: Continuation?) : super(2, completion) {
        // The slot layout set here is the one that create's kind 5 branch reads back, so both must
        // change together.
        this.kind = 5
        this.held = started
        this.param1 = upstream
        this.param2 = shared
        this.captured = initialValue
    }

    /**
     * Builds a fresh instance through create and starts it with a Unit result, so each call begins
     * at label 0 whatever state this instance is in.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        when (kind) {
            0 -> {
                // Kinds 0 and 6 return the suspended marker whatever invokeSuspend produced. Kind
                // 0 can only end by suspending or throwing, and kind 6's result is discarded here.
                val owner = value as ScopeOwner?
                (create(completion as Continuation?, owner) as ReplaceDeviceAction).invokeSuspend(unit)
                return suspended
            }
            4 -> {
                // Kind 4 takes a sharing command as its argument and returns the block's own
                // result, which may be the suspended marker.
                val command = value as SharingCommand?
                return (create(completion as Continuation?, command) as ReplaceDeviceAction).invokeSuspend(unit)
            }
            6 -> {
                val scope = value as CoroutineScope?
                (create(completion as Continuation?, scope) as ReplaceDeviceAction).invokeSuspend(unit)
                return suspended
            }
            else -> {
                // The argument is cast to a scope, but only kinds 7, 13 and 14 keep it (in
                // captured). The remaining kinds ignore it.
                val scope = value as CoroutineScope?
                return (create(completion as Continuation?, scope) as ReplaceDeviceAction).invokeSuspend(unit)
            }
        }
    }

    /**
     * Copies the slots into a new instance so the same lambda can be started more than once
     * without sharing label or spilled locals. For example, kind 0 keeps held, param1 and param2
     * in the same slots and puts value into captured.
     */
    override fun create(completion: Continuation?, value: Any?): Continuation {
        when (kind) {
            0 -> {
                val lambda = ReplaceDeviceAction(held as OneArgFunction?, param1 as EffectSource?, param2 as EffectTarget?, completion, 0)
                lambda.captured = value
                return lambda
            }
            1 -> return ReplaceDeviceAction(captured, held as AnimatedValue?, param1 as WritableState?, param2 as WritableState?, completion, 1)
            2 -> return ReplaceDeviceAction(captured as Context?, held as String?, param1 as String?, param2 as RefreshResponse?, completion, 2)
            3 -> return ReplaceDeviceAction(captured as ScrollCaptureHandler?, held as ScrollCaptureSession?, param1 as Rect?, param2 as Consumer<*>?, completion, 3)
            4 -> {
                // this.param2 carries the initial value handed over by kind 5. It is passed on
                // uncast because it may be the NO_VALUE marker or any element.
                val lambda = ReplaceDeviceAction(held as ValueFlow?, param1 as SharedValueFlow?, this.param2, completion, 4)
                lambda.captured = value
                return lambda
            }
            5 -> return ReplaceDeviceAction(held as SharingStarted?, param1 as ValueFlow?, param2 as SharedValueFlow?, captured, completion)
            6 -> {
                // Only param1 and param2 are copied. captured gets the scope, and held stays empty
                // until the scale box is spilled into it.
                val lambda = ReplaceDeviceAction(param1 as WritableState?, param2 as FrameState?, completion, 6)
                lambda.captured = value
                return lambda
            }
            7 -> {
                val lambda = ReplaceDeviceAction(held as TransitionController?, param1 as TargetValue?, param2 as TimedTransition?, completion, 7)
                lambda.captured = value
                return lambda
            }
            8 -> return ReplaceDeviceAction(captured as String?, held as Plan?, param1 as String?, param2 as String?, completion, 8)
            9 -> return ReplaceDeviceAction(param1 as TextClassifierHolder?, param2 as Function2?, completion, 9)
            10 -> return ReplaceDeviceAction(param1 as SuspendLock?, param2 as Function2?, completion, 10)
            11 -> return ReplaceDeviceAction(captured as Resources?, held as Context?, param1 as WritableState?, param2 as WritableState?, completion, 11)
            12 -> return ReplaceDeviceAction(held as Context?, param1 as Resources?, param2 as Device?, completion, 12)
            13 -> {
                val lambda = ReplaceDeviceAction(held as OneArgFunction?, param1 as AtomicReference<*>?, param2 as Function2?, completion, 13)
                lambda.captured = value
                return lambda
            }
            else -> {
                // Any kind not listed above, including 14, is built as kind 14 around an observer
                // scope.
                val lambda = ReplaceDeviceAction(held as ObserverScope?, param1 as ThreeArgFunction?, param2 as ObserverTarget?, completion, 14)
                lambda.captured = value
                return lambda
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Starts as Unit and is overwritten in some branches with the suspended marker or null
        // before being returned.
        var unitResult: Any? = UnitValue.INSTANCE
        val suspended: Any = CoroutineSingletons.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Kind 0 runs a ScopeOwnerBlock inside coroutineScope. A resume with label 1 means
                // that scope has finished.
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val owner = captured as ScopeOwner?
                    val block = ScopeOwnerBlock(owner, held as OneArgFunction?, param1 as EffectSource?, param2 as EffectTarget?, null, 0)
                    this.label = 1
                    if (ScopeBuilders.coroutineScope(block, this) === suspended) {
                        return suspended
                    }
                }
                // The block's result type has no values, so reaching this point after the scope
                // returns is reported through throwNothingValue rather than returned.
                NothingValues.throwNothingValue()
                return null
            }
            1 -> {
                val target = captured
                val animated = held as AnimatedValue
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    // Kind 1 skips both the animation and the listener call when the requested
                    // target already equals the animated value's current target. Example: target
                    // 1f while the current target is 1f returns Unit at once.
                    if (Equality.areEqual(target, (animated.target as StateValue).getValue())) {
                        return unitResult
                    }
                    // The animation spec is read from its state when the animation starts, so a
                    // later change to that state does not affect this run.
                    val spec = (param1 as WritableState).getValue() as AnimationTarget?
                    this.label = 1
                    if (AnimatedValue.animateTo(animated, target, spec, this) === suspended) {
                        return suspended
                    }
                }
                // The listener is read from state only after animateTo returns, so the listener
                // current at that moment receives the value then held in the animation state.
                val listener = (param2 as WritableState).getValue() as OneArgFunction?
                if (listener != null) {
                    listener.invoke((animated.animation.state as StateValue).getValue())
                }
                return unitResult
            }
            2 -> {
                // In kind 2, held holds the previous refresh token. It is passed to saveTokens and
                // also used as the fallback below.
                val previousToken = held as String?
                val state = this.label
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        Results.throwOnFailure(result)
                        outcome = result
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    val context = captured as Context?
                    val accessToken = param1 as String?
                    val refreshToken = (param2 as RefreshResponse).refresh_token
                    // Keeps the old refresh token when the response omits one. For example,
                    // refresh_token null with a held token "r1" stores "r1" again, while a
                    // non-null refresh_token replaces it.
                    val newRefreshToken = refreshToken ?: previousToken
                    this.label = 1
                    // The call's result is returned as is, suspended marker included. On a resume
                    // with label 1, the delivered result is returned instead.
                    outcome = SessionStore.saveTokens(context, previousToken, accessToken, newRefreshToken, this)
                }
                return outcome
            }
            3 -> {
                val state = this.label
                val areaResult: Any?
                if (state != 0) {
                    if (state != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Results.throwOnFailure(result)
                    areaResult = result
                } else {
                    Results.throwOnFailure(result)
                    // Kind 3 converts the requested Android Rect into IntBounds field by field and
                    // asks the handler to capture that area. It then converts the captured area
                    // back to a Rect and hands it to the consumer.
                    val handler = captured as ScrollCaptureHandler?
                    val session = held as ScrollCaptureSession?
                    val rect = param1 as Rect
                    val bounds = IntBounds(rect.left, rect.top, rect.right, rect.bottom)
                    this.label = 1
                    areaResult = ScrollCaptureHandler.captureArea(handler, session, bounds, this)
                    if (areaResult === suspended) {
                        return suspended
                    }
                }
                val area = areaResult as IntBounds?
                @Suppress("UNCHECKED_CAST")
                (param2 as Consumer<Any?>).accept(RectConversions.toAndroidRect(area))
                return unitResult
            }
            4 -> {
                val shared = param1 as SharedValueFlow?
                val state = this.label
                if (state != 0) {
                    if (state == 1) {
                        Results.throwOnFailure(result)
                        return unitResult
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    Results.throwOnFailure(result)
                    // Kind 4 reacts to one sharing command by its ordinal. 0 collects the upstream
                    // into the shared flow, 1 does nothing, and 2 resets or refills the replay
                    // cache. Any other ordinal reaches noBranchMatched.
                    val ordinal = (captured as SharingCommand).ordinal
                    if (ordinal == 0) {
                        val upstream = held as ValueFlow
                        this.label = 1
                        if (upstream.collect(shared, this) === suspended) {
                            unitResult = suspended
                        }
                        return unitResult
                    }
                    if (ordinal == 1) {
                        return unitResult
                    }
                    if (ordinal == 2) {
                        // param2 holds the initial value from kind 5, and the NO_VALUE marker
                        // means there is none. In that case the replay cache is cleared instead of
                        // emitting the marker.
                        if (param2 === Flows.NO_VALUE) {
                            shared!!.resetReplayCache()
                            return unitResult
                        }
                        shared!!.tryEmit(param2)
                        return unitResult
                    }
                    WhenBranches.noBranchMatched()
                }
                return null
            }
            5 -> {
                // In kind 5, labels 1, 3 and 4 all mean the final collection finished, and they
                // return Unit. Label 2 means the wait for a subscriber finished, and it falls
                // through to the collection at label 3.
                val upstream = param1 as ValueFlow?
                val shared = param2 as SharedValueFlow?
                val state = this.label
                if (state != 0) {
                    if (state == 1) {
                        Results.throwOnFailure(result)
                        return unitResult
                    }
                    if (state != 2) {
                        if (state != 3 && state != 4) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        Results.throwOnFailure(result)
                        return unitResult
                    }
                    Results.throwOnFailure(result)
                } else {
                    Results.throwOnFailure(result)
                    val started = held as SharingStarted?
                    if (started === SharingStartedDefaults.eagerly) {
                        this.label = 1
                        if (upstream!!.collect(shared, this) === suspended) {
                            return suspended
                        }
                        return unitResult
                    }
                    // Any policy other than the eager and lazy defaults turns the shared flow's
                    // subscription count into a stream of commands through the policy's command
                    // block.
                    if (started !== SharingStartedDefaults.lazily) {
                        val subscriptions = (shared as SubscribableFlow).subscriptionCount()
                        val commandBlock = StartCommandBlock(started, null)
                        val context = EmptyContext.INSTANCE
                        val overflow = OverflowPolicy.SUSPEND
                        val commands = TransformedFlow(commandBlock, subscriptions, context, -2, overflow)
                        val skip = SkipPredicate(2, null, 4)
                        // Commands pass through DroppingFlow with the skip predicate and then two
                        // distinctUntilChanged steps. As a result, the same command arriving twice
                        // in a row reaches the handler only once.
                        val distinctCommands = Flows.distinctUntilChanged(Flows.distinctUntilChanged(DroppingFlow(1, commands, skip)))
                        // Each surviving command is handled by a kind 4 instance that uses this
                        // upstream, this shared flow and the initial value from captured.
                        val onCommand = ReplaceDeviceAction(upstream, shared, captured, null, 4)
                        this.label = 4
                        val latest = LatestBlock(onCommand, null)
                        // The buffered flow is drained by a collector that ignores its values, so
                        // all effects come from the kind 4 handler.
                        val collected = Flows.buffer(TransformedFlow(latest, distinctCommands, context, -2, overflow), 0).collect(NoOpCollector.INSTANCE, this)
                        if (collected === suspended) {
                            return suspended
                        }
                        return unitResult
                    }
                    // The lazy policy waits for the first subscription count accepted by
                    // CountPredicate, then falls through to collect upstream as the eager case
                    // does.
                    val subscriptions = (shared as SubscribableFlow).subscriptionCount()
                    val hasSubscriber = CountPredicate(2, null, 0)
                    this.label = 2
                    if (Flows.first(subscriptions, hasSubscriber, this) === suspended) {
                        return suspended
                    }
                }
                // Reached both by the lazy path and by a resume at label 2.
                this.label = 3
                if (upstream!!.collect(shared, this) !== suspended) {
                    return unitResult
                }
                return suspended
            }
            6 -> {
                val state = this.label
                // In kind 6, scope and scale are restored from captured and held on every resume,
                // because locals do not survive a suspension.
                var scope: CoroutineScope?
                val scale: FloatBox
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        scale = held as FloatBox
                        scope = captured as CoroutineScope?
                        Results.throwOnFailure(result)
                    } else {
                        scale = held as FloatBox
                        scope = captured as CoroutineScope?
                        Results.throwOnFailure(result)
                        // A resume at label 1 comes right after a frame. If the scale box has
                        // become 0, the loop pauses until the snapshot flow yields a value
                        // accepted by FlowPredicate, and only then asks for the next frame.
                        if (scale.element == 0.0f) {
                            val scopeCallback = ScopeLambda(scope, 8)
                            val snapshot = SnapshotBlock(scopeCallback, null)
                            val flow = BlockFlow(snapshot)
                            val predicate = FlowPredicate(2, null)
                            this.captured = scope
                            this.held = scale
                            this.label = 2
                            if (Flows.first(flow, predicate, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                } else {
                    Results.throwOnFailure(result)
                    scope = captured as CoroutineScope?
                    scale = FloatBox()
                    // A fresh run starts with scale 1, so the first pass requests a frame without
                    // waiting.
                    scale.element = 1.0f
                }
                while (true) {
                    val frameState = param1 as WritableState?
                    val frameData = param2 as FrameState?
                    val callback = FrameCallback(frameState, frameData, scale, scope, 2)
                    // Spilled before the guard check and the frame request, so both resume paths
                    // can restore scope and scale.
                    this.captured = scope
                    this.held = scale
                    this.label = 1
                    // A context carrying the guard key makes the loop call FrameGuards.reject and
                    // stop. The branch then returns null instead of requesting frames.
                    if (getContext().get(ContextKeys.guardKey) != null) {
                        FrameGuards.reject()
                        break
                    }
                    if (FrameClocks.of(getContext()).withFrame(callback, this) === suspended) {
                        return suspended
                    }
                    // Same pause as on a label 1 resume, for the case where withFrame returned
                    // without suspending.
                    if (scale.element == 0.0f) {
                        val scopeCallback = ScopeLambda(scope, 8)
                        val snapshot = SnapshotBlock(scopeCallback, null)
                        val flow = BlockFlow(snapshot)
                        val predicate = FlowPredicate(2, null)
                        this.captured = scope
                        this.held = scale
                        this.label = 2
                        if (Flows.first(flow, predicate, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return null
            }
            7 -> {
                // In kind 7, captured holds the scope passed to invoke. Labels 1 and 2 resume
                // after the transition or the rewind animation and return Unit.
                val targetValue = param1 as TargetValue?
                val controller = held as TransitionController
                val state = this.label
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        unitResult = null
                    } else {
                        Results.throwOnFailure(result)
                    }
                } else {
                    Results.throwOnFailure(result)
                    val scope = captured as CoroutineScope?
                    val current = controller.currentState
                    val progress = controller.progress
                    // When the controller is not yet in the target state, the transition runs
                    // under the controller's mutex. With no transition, the call returns Unit
                    // without suspending.
                    if (!Equality.areEqual((current as StateValue).getValue(), targetValue)) {
                        this.label = 1
                        val transition = controller.transition
                        var outcome: Any? = unitResult
                        if (transition != null) {
                            outcome = Mutexes.runLocked(controller.mutex, TransitionBlock(transition, controller, targetValue, null), this)
                            // Any finished result from runLocked is replaced by Unit, so only the
                            // suspended marker passes through.
                            if (outcome !== suspended) {
                                outcome = unitResult
                            }
                        }
                        if (outcome !== suspended) {
                            return unitResult
                        }
                    } else {
                        // When the controller is already in the target state, progress is animated
                        // back to 0 over the matching share of the duration. Example:
                        // durationNanos 300000000 gives 300 ms, so progress 0.5 gives a 150 ms
                        // tween from 0.5 to 0.
                        val durationMillis = ((param2 as TimedTransition).durationNanos.getValue() as Number).toLong() / 1000000L
                        val start = progress.floatValue()
                        val spec = AnimationSpecs.tween((progress.floatValue() * durationMillis).toInt(), 6, null)
                        val onFrame = ProgressCallback(scope, controller, targetValue)
                        this.label = 2
                        if (Animations.animate(start, 0.0f, spec, onFrame, this, 4) !== suspended) {
                            return unitResult
                        }
                    }
                    // Reached only when one of the calls above suspended.
                    unitResult = suspended
                }
                return unitResult
            }
            8 -> {
                val state = this.label
                val outcome: Any?
                if (state != 0) {
                    if (state == 1) {
                        Results.throwOnFailure(result)
                        outcome = result
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        outcome = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    // Kind 8 creates a payment using a bearer header built from captured. The
                    // request carries the plan code from held and the two strings from param1 and
                    // param2, and the API result is returned unchanged, suspended marker included.
                    val api: IxvoriaApi = ApiClient.api()
                    val authorization = Strings.concat("Bearer ", captured as String?)
                    val request = CreatePaymentRequest(
                        (held as Plan).code,
                        null,
                        null,
                        param1 as String?,
                        param2 as String?,
                        6,
                        null
                    )
                    this.label = 1
                    outcome = api.createPayment(authorization, request, this)
                }
                return outcome
            }
            9 -> {
                // Kind 9 obtains a usable text classifier while holding the holder's lock, then
                // runs the task with it outside the lock.
                val state = this.label
                val lock: SuspendLock
                var classifier: TextClassifier? = null
                // Label 2 resumes after the classifier load. A failed load unlocks before
                // rethrowing, so the lock is not left held.
                if (state == 2) {
                    lock = captured as SuspendLock
                    try {
                        Results.throwOnFailure(result)
                        classifier = result as TextClassifier?
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                } else {
                    val holder: TextClassifierHolder
                    if (state != 0) {
                        if (state != 1) {
                            // Label 3 resumes after the task and returns its result.
                            if (state == 3) {
                                Results.throwOnFailure(result)
                                return result
                            }
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        holder = held as TextClassifierHolder
                        lock = captured as SuspendLock
                        Results.throwOnFailure(result)
                    } else {
                        Results.throwOnFailure(result)
                        holder = param1 as TextClassifierHolder
                        // The holder and lock are spilled before locking, since a resume at label
                        // 1 must find both again.
                        lock = holder.lock
                        this.captured = lock
                        this.held = holder
                        this.label = 1
                        if (lock.lock(this) === suspended) {
                            return suspended
                        }
                    }
                    try {
                        val current = holder.classifier
                        // An existing classifier is reused only while it is not destroyed;
                        // otherwise a new one is loaded.
                        if (current != null && !current.isDestroyed) {
                            classifier = current
                        } else {
                            // Waits up to 300 ms for a text classifier to be created.
                            val loader = ClassifierLoader(holder, null, 1)
                            this.captured = lock
                            this.held = null
                            this.label = 2
                            val loaded = Timeouts.runWithTimeout(300L, loader, this)
                            if (loaded === suspended) {
                                return suspended
                            }
                            classifier = loaded as TextClassifier?
                        }
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                }
                // Each path that reaches this point has finished the locked section, so the lock
                // is released once before the task runs.
                lock.unlock(null)
                val task = TextClassifierTask(classifier, param2 as Function2?, null, 19)
                this.captured = null
                this.held = null
                this.label = 3
                // The task gets 200 ms and its outcome is returned as is. The spill slots were
                // cleared beforehand because nothing is needed after this call.
                val outcome = Timeouts.runWithTimeout(200L, task, this)
                if (outcome !== suspended) {
                    return outcome
                }
                return suspended
            }
            10 -> {
                // Kind 10 runs param2 inside coroutineScope while holding the lock from param1.
                // The lock is released whether the block completes or throws.
                val state = this.label
                val lock: SuspendLock
                if (state == 2) {
                    lock = captured as SuspendLock
                    try {
                        Results.throwOnFailure(result)
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                } else {
                    val block: Function2
                    if (state != 0) {
                        if (state != 1) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        // Label 1 resumes after the lock was acquired, and the block and lock come
                        // back from held and captured.
                        block = (held as SuspendLambda) as Function2
                        lock = captured as SuspendLock
                        Results.throwOnFailure(result)
                    } else {
                        Results.throwOnFailure(result)
                        lock = param1 as SuspendLock
                        block = param2 as Function2
                        this.captured = lock
                        this.held = block as SuspendLambda
                        this.label = 1
                        if (lock.lock(this) === suspended) {
                            return suspended
                        }
                    }
                    try {
                        val task = LockedTask(block, null, 2)
                        this.captured = lock
                        this.held = null
                        this.label = 2
                        if (ScopeBuilders.coroutineScope(task, this) === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                }
                lock.unlock(null)
                return unitResult
            }
            11 -> {
                // Kind 11 runs the context task on the IO dispatcher. It clears errorMessage on
                // success or sets a formatted message on an Exception, and it clears busy on every
                // exit.
                val errorMessage = param1 as WritableState
                val busy = param2 as WritableState
                val state = this.label
                if (state != 0) {
                    if (state != 1) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                } else {
                    Results.throwOnFailure(result)
                }
                try {
                    try {
                        // On resume, throwOnFailure sits inside the inner try, so a failure of the
                        // IO task becomes an error message instead of escaping.
                        if (state != 0) {
                            Results.throwOnFailure(result)
                        } else {
                            val task = ContextTask(held as Context?, null, 5)
                            this.label = 1
                            if (Contexts.withContext(IoDispatcher.INSTANCE, task, this) === suspended) {
                                return suspended
                            }
                        }
                        errorMessage.setValue(null)
                    } catch (e: Exception) {
                        val resources = captured as Resources
                        val message = e.message
                        // A null exception message is formatted as an empty string.
                        errorMessage.setValue(resources.getString(R.string.error_disconnect_format, message ?: ""))
                    }
                } catch (e: Throwable) {
                    // A Throwable that is not an Exception still resets busy before it propagates.
                    busy.setValue(false)
                    throw e
                }
                busy.setValue(false)
                return unitResult
            }
            12 -> {
                // Kind 12 steps through token load (label 1), device delete (2), session store (3)
                // and device reload (4). On resume, label 4 returns the reload result.
                val context = held as Context
                val state = this.label
                val bearer: String
                if (state == 4) {
                    Results.throwOnFailure(result)
                    return result
                }
                if (state == 3) {
                    // This is the resume after the store call. The bearer string was spilled into
                    // captured because the reload still needs it.
                    bearer = captured as String
                    Results.throwOnFailure(result)
                } else {
                    if (state == 2) {
                        bearer = captured as String
                        try {
                            Results.throwOnFailure(result)
                        } catch (e: HttpError) {
                            // A device that is already gone counts as deleted.
                            if (e.code != 404) {
                                throw e
                            }
                        }
                    } else {
                        val tokenResult: Any?
                        if (state == 1) {
                            Results.throwOnFailure(result)
                            tokenResult = result
                        } else if (state == 0) {
                            Results.throwOnFailure(result)
                            this.label = 1
                            tokenResult = SessionStore.loadAccessToken(context, this)
                            if (tokenResult === suspended) {
                                return suspended
                            }
                        } else {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        val token = tokenResult as String?
                        if (token == null || Texts.isBlank(token)) {
                            Errors.illegalState((param1 as Resources).getString(R.string.error_no_token_relogin))
                            return null
                        }
                        bearer = "Bearer " + token
                        try {
                            val api: IxvoriaApi = ApiClient.api()
                            val id = (param2 as Device).id
                            // The header is spilled before the delete call so the store and reload
                            // steps can use it after a resume.
                            this.captured = bearer
                            this.label = 2
                            if (api.deleteDevice(bearer, id, this) === suspended) {
                                return suspended
                            }
                        } catch (e: HttpError) {
                            // A device that is already gone counts as deleted.
                            if (e.code != 404) {
                                throw e
                            }
                        }
                    }
                    // Reached after the delete succeeds or fails with 404; any other HttpError has
                    // already been rethrown.
                    this.captured = bearer
                    this.label = 3
                    // The store call always completes before the device list is reloaded.
                    if (SessionStore.store(context, "", this) === suspended) {
                        return suspended
                    }
                }
                // captured is cleared before the last call, since no local is needed after it.
                this.captured = null
                this.label = 4
                val reloaded = CoroutineUtils.reloadDevices(context, bearer, this)
                if (reloaded !== suspended) {
                    return reloaded
                }
                return suspended
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val reference = param1 as AtomicReference<Any?>
                // Kind 13 keeps one current entry in the AtomicReference. Each new run swaps
                // itself in, cancels and joins the previous run, and then runs the block with its
                // own entry's value.
                val state = this.label
                val entry: JobEntry
                var outcome: Any? = null
                if (state == 2) {
                    entry = captured as JobEntry
                    try {
                        Results.throwOnFailure(result)
                        outcome = result
                    } catch (e: Throwable) {
                        // Clears the reference only if it still holds this entry. When a newer run
                        // has already replaced it, get() no longer returns this entry and the loop
                        // stops without clearing.
                        while (!reference.compareAndSet(entry, null) && reference.get() === entry) {
                        }
                        throw e
                    }
                } else {
                    if (state != 0) {
                        if (state != 1) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        entry = captured as JobEntry
                        Results.throwOnFailure(result)
                    } else {
                        Results.throwOnFailure(result)
                        val scope = captured as CoroutineScope
                        // The entry pairs this coroutine's job with the value that held computes
                        // from the scope, so a later run can cancel exactly this job.
                        entry = JobEntry(CoroutineUtils.jobOf(scope.coroutineContext()), (held as OneArgFunction).invoke(scope))
                        // Cancels the previous run and waits for it before starting this one.
                        val previous = reference.getAndSet(entry) as JobEntry?
                        if (previous != null) {
                            val previousJob = previous.job
                            // The new entry is spilled before joining, since the resume at label 1
                            // continues with it.
                            this.captured = entry
                            this.label = 1
                            previousJob.cancel(null)
                            val joined = previousJob.join(this)
                            if (joined === suspended) {
                                return suspended
                            }
                        }
                    }
                    try {
                        val block = param2 as Function2
                        val value = entry.value
                        this.captured = entry
                        this.label = 2
                        // A resume at label 2 carries the block's result, which is returned after
                        // the cleanup below.
                        outcome = block.invoke(value, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        while (!reference.compareAndSet(entry, null) && reference.get() === entry) {
                        }
                        throw e
                    }
                }
                // The same conditional clear runs after success. Example: run A finishes while run
                // B's entry is stored, so compareAndSet(A, null) fails, get() returns B, the loop
                // stops and B's entry stays.
                while (!reference.compareAndSet(entry, null) && reference.get() === entry) {
                }
                return outcome
            }
            else -> {
                // Kind 14 and any unlisted kind run an ObserverBlock in the observer scope. It
                // receives the scope from invoke, the function and target from param1 and param2,
                // and a ScopeWrapper around the observer scope. A resume at label 1 returns Unit.
                val observerScope = held as ObserverScope?
                val state = this.label
                if (state != 0) {
                    if (state == 1) {
                        Results.throwOnFailure(result)
                    } else {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        unitResult = null
                    }
                } else {
                    Results.throwOnFailure(result)
                    val scope = captured as CoroutineScope?
                    val wrapper = ScopeWrapper(observerScope)
                    val block = ObserverBlock(scope, param1 as ThreeArgFunction?, param2 as ObserverTarget?, wrapper, null)
                    this.label = 1
                    if (Flows.runIn(observerScope, block, this) === suspended) {
                        unitResult = suspended
                    }
                }
                return unitResult
            }
        }
    }
}
