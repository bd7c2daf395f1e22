/*
 * Holds an init entry point whose body does nothing, whatever the arguments.
 */
package unnamed

import android.content.Context

/** Start-up hook MainActivity calls; no file gives it work of its own. */
object AppInitializer {
    fun init(context: Context, force: Boolean) {}
}
