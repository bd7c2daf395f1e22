/*
 * Two mutable static holders, each null until it is set, exposed as plain Java fields through
 * @JvmField.
 */
package unnamed

import android.net.ConnectivityManager
import android.content.Context

/** Process-wide holders that MainActivity fills: the default-network callback and the app context. */
object ServiceLocator {
    @JvmField
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    @JvmField
    var appContext: Context? = null
}
