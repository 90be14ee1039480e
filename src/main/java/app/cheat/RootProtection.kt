package app.cheat

import android.app.Application
import java.io.IOException
import torromex.ProtectConfig

object RootProtection : ProtectionCheck() {
    override val tag: String = ProtectConfig.rootDetection

    @Throws(IOException::class, InterruptedException::class)
    fun enforceRootCheck(appContext: Application) {
        // Runs root detection first; the crash is asynchronous, so this returns before the process
        // exits.
        if (rootdetection.RootDetector.isRooted() && isBlocked()) {
            events.EventReporter.logEvent("ROOT_BLOCKED", null, appContext)
            app.cheat.CrashHelper.crashApplication(tag)
        }
    }
}
