/*
 * A hook that installs development tooling into an Application; DefaultDebugTools implements it
 * with StrictMode.
 */
package debugtools

import android.app.Application

interface DebugTools {
    fun install(application: Application)
}
