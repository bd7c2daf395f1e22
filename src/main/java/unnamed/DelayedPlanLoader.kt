/*
 * Returns a result picked by mode: 0 waits 750 ms and yields Unit, 1 throws, and any other value
 * fetches the plans from the API.
 */
package unnamed

import kotlinx.coroutines.delay
import site.ixvoria.vpn.ApiClient

class DelayedPlanLoader(private val mode: Int) {
    suspend fun load(): Any? {
        when (mode) {
            0 -> {
                delay(750)
                return Unit
            }
            1 -> throw NullPointerException()
            else -> return ApiClient.api.getPlans()
        }
    }
}
