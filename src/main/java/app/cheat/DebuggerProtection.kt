/*
 * Polls every 500 ms on a background coroutine for an attached debugger. It reports the first
 * detection once and, when the config for this tag enables the check, reports a block and starts
 * the shutdown.
 */
package app.cheat

import android.app.Application
import android.os.Debug
import events.EventReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import torromex.ProtectConfig

object DebuggerProtection: ProtectionCheck() {
    override val tag: String = ProtectConfig.debuggerDetection

    fun protectFromDebug(appContext: Application) {
        val debuggingScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        debuggingScope.launch {
            // Keeps DETECTED to one report per loop, but BLOCKED is logged and crashApplication is
            // called again on every poll until the process ends.
            var wasDebuggingAttemptDetected = false
            while (true) {
                if (Debug.isDebuggerConnected()) {
                    if (!wasDebuggingAttemptDetected) {
                        EventReporter.logEvent("DEBUGGING_ATTEMPT_DETECTED", null, appContext)
                        wasDebuggingAttemptDetected = true
                    }
                    if (isBlocked()) {
                        EventReporter.logEvent("DEBUGGING_ATTEMPT_BLOCKED", null, appContext)
                        CrashHelper.crashApplication(tag)
                    }
                }
                delay(500)
            }
        }
    }
}
