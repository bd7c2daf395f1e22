/*
 * A Runnable that holds an activity; its run returns at once.
 */
package unnamed

import android.app.Activity

/** The background task MainActivity starts on its own thread; no file gives it work of its own. */
class BackgroundTask(private val activity: Activity) : Runnable {
    override fun run() {}
}
