package site.ixvoria.vpn

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Однократные сигналы уровня сессии (а не туннеля).
 */
object SessionEvents {
    // replay = 1: подписчик, появившийся после события, всё равно его получит.
    private val _ended = MutableSharedFlow<Unit>(replay = 1)
    /**
     * Because of replay, a late collector still sees a past end until reset() is called.
     */
    val ended: SharedFlow<Unit> = _ended

    /** Сообщает о завершении сессии. */
    fun end() { _ended.tryEmit(Unit) }

    /** Сбрасывает кеш завершения сессии. */
    fun reset() { _ended.resetReplayCache() }
}
