package unnamed

import android.net.ConnectivityManager

/** The default-network callback MainActivity registers once; no file gives it work of its own. */
class DefaultNetworkCallback : ConnectivityManager.NetworkCallback()
