package unnamed

import kotlinx.coroutines.CoroutineScope

class PointOffsetJob(val host: PointerHost,
    val offsetX: Float,
    val offsetY: Float
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // x in the high 32 bits, y in the low 32 bits
        val packed = (offsetX.toRawBits().toLong() shl 32) or (offsetY.toRawBits().toLong() and 0xffffffffL)
        PointerActions.offsetBy(host.target, packed)
    }
}
