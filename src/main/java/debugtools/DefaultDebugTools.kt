/*
 * StrictMode's default thread and VM policies are enabled only when the installed app is marked
 * debuggable, so release builds run without them.
 */
package debugtools

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.StrictMode

/** In a debuggable build, turns on StrictMode's default checks. */
class DefaultDebugTools : DebugTools {
    override fun install(application: Application) {
        if (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            StrictMode.enableDefaults()
        }
    }
}
