/*
 * Single entry point that builds the configuration from XML and starts a background worker with
 * the parsed auth token. It then installs features, runs startup work and app checks, and applies
 * the root, debugger, app and cheat protections in that order. Initialization is synchronized, and
 * any failure is logged rather than thrown.
 */
package torromex

import android.app.Application
import android.util.Log
import app.cheat.AppProtection
import app.cheat.CheatScanner
import app.cheat.CrashHelper
import app.cheat.DebuggerProtection
import app.cheat.RootProtection
import checks.AppChecks
import features.FeatureInstaller
import startup.StartupTask
import state.ProtectionState
import worker.ProtectionWorker

object TorroMex {
    private var worker: ProtectionWorker? = null

    lateinit var application: Application
    lateinit var config: ProtectConfig

    val state = ProtectionState()

    @JvmStatic
    @Synchronized
    fun initialize(hostApplication: Application, configXML: Int, defaultsConfigXML: Int = -1) {
        // If ProtectConfig throws, config and application stay uninitialized and nothing after it
        // runs. A later failure leaves the earlier steps in place.
        try {
            config = ProtectConfig(hostApplication, configXML, defaultsConfigXML)
            application = hostApplication
            worker = ProtectionWorker(hostApplication, config.authToken)
            startWorker()
            FeatureInstaller.install(hostApplication, config)
            StartupTask(hostApplication, config).run()
            // Checks are registered before they are started.
            AppChecks.register(hostApplication)
            AppChecks.start(hostApplication)

            RootProtection.enforceRootCheck(hostApplication)
            DebuggerProtection.protectFromDebug(hostApplication)
            AppProtection.protect(hostApplication)
            CheatScanner.protectFromCheating(hostApplication)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Log.e("MP_ANDROID", "Error in torromex configuration file: $throwable")
        }
    }

    @JvmStatic
    fun registerCallback(callback: suspend (String) -> Unit) {
        // Replaces any earlier callback; only one is held.
        CrashHelper.callback = callback
    }

    @Synchronized
    private fun startWorker() {
        // Start errors are logged at debug level and not rethrown, so initialize goes on to
        // feature installation.
        try {
            worker?.start()
        } catch (e: Exception) {
            Log.d("MP_ANDROID", e.message ?: "")
        }
    }

    fun stopWorker() {
        // Does nothing when initialize never created a worker.
        worker?.stop()
    }
}
