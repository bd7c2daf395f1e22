/*
 * Callback for a Boolean activity result; it ignores both outcomes.
 */
package unnamed

import androidx.activity.result.ActivityResultCallback

/** Result of the notification-permission request; nothing follows from it. */
class ResultCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {}
}
