/*
 * Animates a chart value toward target. A new target resets the chart state and reseeks the
 * animatable to fraction, and an unchanged target that is already current returns early. Ticks run
 * only while animations are active, then it awaits the animation and completes the state.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SliderAnimationTask(
    private val target: Any?,
    private val previous: Any?,
    private val state: ChartState,
    private val animatable: AnimatableValue,
    private val fraction: Float
) {
    suspend fun run(scope: CoroutineScope) {
        if (target != previous) {
            ChartState.reset(state)
        } else {
            state.pendingTarget = null
            // With an unchanged target, pendingTarget is cleared, and there is nothing to animate
            // if currentValue already equals target.
            if ((state.currentValue as StateCell).value == target) {
                return
            }
        }
        if (target != previous) {
            animatable.setTarget(target)
            animatable.setPlayTime(0L)
            (state.targetValue as StateCell).value = target
            animatable.seekTo(fraction)
        }
        state.setFraction(fraction)
        // Ticks are launched in the caller's scope. Otherwise lastFrameTime is set to
        // Long.MIN_VALUE before awaiting.
        if (state.animations.isActive()) {
            scope.launch {
                ChartTickWork(state).run()
            }
        } else {
            state.lastFrameTime = Long.MIN_VALUE
        }
        ChartState.awaitAnimation(state)
        state.complete()
    }
}
