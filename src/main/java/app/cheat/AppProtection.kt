/*
 * Detects whether the app runs on an emulator and always reports a detection. Only when
 * isBlocked() allows it does it also report the block and pass its tag to CrashHelper as the crash
 * reason.
 */
package app.cheat

import android.app.Application
import android.os.Build
import events.EventReporter
import torromex.ProtectConfig
import torromex.ShellCommands

object AppProtection : ProtectionCheck() {
    override val tag: String = ProtectConfig.emulatorProtection

    /** Reports an emulator; when EmulatorProtection is enabled also blocks it and crashes the app. */
    fun protect(appContext: Application) {
        if (isEmulator()) {
            EventReporter.logEvent("EMULATOR_DETECTED", null, appContext)
            if (isBlocked()) {
                EventReporter.logEvent("EMULATOR_BLOCKED", null, appContext)
                CrashHelper.crashApplication(tag)
            }
        }
    }

    /**
     * Any one sign is enough. The property is trimmed because property reads end in a newline, and
     * a missing property fails only that clause.
     */
    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            ShellCommands.getSystemProperty("ro.kernel.qemu")?.trim() == "1"
}
