/*
 * Activity-result callback that holds an activity; every result is ignored, whatever its code or
 * data.
 */
package unnamed

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/** Result of MainActivity's connection launcher; no file gives it work of its own. */
class Job(private val activity: Activity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {}
}
