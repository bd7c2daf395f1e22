/*
 * Runs one of three suspend animation jobs, chosen by the constructor. It can settle a ChartState
 * toward a progress value or its bounds, animate a holder's StateHolder to a progress with a given
 * MotionSpec, or drive an AnimationDriver once per frame for as long as a scope stays active.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.coroutineContext

class RangeAnimator private constructor(
    private val mode: Int,
    private val target: Any?,
    private val progress: Float,
    private val bounds: Any?
) {
    constructor(progress: Float, target: ChartState, bounds: Bounds) :
        this(0, target, progress, bounds)

    constructor(target: ValueAnimationHolder, progress: Float, bounds: MotionSpec) :
        this(1, target, progress, bounds)

    constructor(scope: CoroutineScope, bounds: AnimationDriver) :
        this(2, scope, 0.0f, bounds)

    suspend fun run() {
        when (mode) {
            0 -> {
                val state = target as ChartState
                // Progress 0.5 animates toward 0.5 with the current target value and then returns.
                // Progress -0.2 skips the animation and also returns, so only exactly 0 reaches
                // the settle step.
                if (progress > 0.0f) {
                    val value = (state.targetSetter as MutableStateSetter).value
                    state.animateTo(progress, value)
                }
                if (progress != 0.0f) {
                    return
                }
                val targetBounds = bounds as Bounds
                val driver = state.current
                if (driver == null) {
                    return
                }
                if ((state.progressSetter as MutableStateSetter).value == targetBounds &&
                    (state.targetSetter as MutableStateSetter).value == targetBounds
                ) {
                    return
                }
                // Reached only when progress is 0, a driver exists, and progress or target still
                // differs from targetBounds; the SettleTask then runs through LockRunner in the
                // state's scope.
                LockRunner.runLocked(state.scope, SettleTask(state, targetBounds, driver))
            }
            1 -> {
                val holder = target as ValueAnimationHolder
                val animated = holder.state as StateHolder
                val spec = bounds as MotionSpec
                StateHolder.animateTo(animated, progress, spec)
            }
            else -> {
                val scope = target as CoroutineScope
                val driver = bounds as AnimationDriver
                // The duration scale is read once before the loop, so every FrameTick gets the
                // same value. Each pass waits for one frame through withFrameNanos on the clock
                // taken from the running coroutine's context.
                val scale = ContextRunner.durationScale(scope.coroutineContext)
                while (ComposeLambdas.isActive(scope)) {
                    val tick = FrameTick(driver, scale)
                    getMonotonicFrameClock(coroutineContext).withFrameNanos(tick)
                }
            }
        }
    }
}
