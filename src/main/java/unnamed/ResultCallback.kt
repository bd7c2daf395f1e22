package unnamed

import androidx.activity.result.ActivityResultCallback

/** Result of the notification-permission request; nothing follows from it. */
class ResultCallback(private val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {}
}
