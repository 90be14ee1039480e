/*
 * Checks for root once per call. If the device is rooted and its config blocks it, the check
 * reports ROOT_BLOCKED and starts the shutdown. The method returns before the process ends.
 */
package app.cheat

import android.app.Application
import events.EventReporter
import java.io.IOException
import rootdetection.RootDetector
import torromex.ProtectConfig

object RootProtection : ProtectionCheck() {
    override val tag: String = ProtectConfig.rootDetection

    @Throws(IOException::class, InterruptedException::class)
    fun enforceRootCheck(appContext: Application) {
        // isRooted runs first, so detection happens even when the check is disabled.
        if (RootDetector.isRooted() && isBlocked()) {
            EventReporter.logEvent("ROOT_BLOCKED", null, appContext)
            CrashHelper.crashApplication(tag)
        }
    }
}
