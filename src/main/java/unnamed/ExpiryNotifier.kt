/*
 * Depending on the constructor, either animates a StateHolder toward a packed delay value with the
 * default spec, or, once delayMillis has passed, fails a pending awaiter with an
 * EventTimeoutException that carries that delay.
 */
package unnamed

import kotlinx.coroutines.delay

class ExpiryNotifier private constructor(
    private val mode: Int,
    private val delayMillis: Long,
    private val source: Any
) {
    constructor(source: StateHolder, delayMillis: Long) :
        this(0, delayMillis, source)

    constructor(delayMillis: Long, source: AwaitingHandler) :
        this(1, delayMillis, source)

    suspend fun run() {
        when (mode) {
            0 -> {
                StateHolder.animateTo(source as StateHolder, PackedValue(delayMillis), AnimationSpecs.defaultSpec)
            }
            else -> {
                // Waits in two steps, then fails the pending awaiter with a timeout
                delay(delayMillis - 8L)
                // The two waits add up to delayMillis, so 3000 gives 2992 ms and then 8 ms. The
                // awaiter is read only after both waits, and if it is null at that moment nothing
                // is resumed.
                delay(8L)
                val awaiter = (source as AwaitingHandler).awaiter
                if (awaiter != null) {
                    awaiter.resumeWith(Result.failure(EventTimeoutException(delayMillis)))
                }
            }
        }
    }
}
