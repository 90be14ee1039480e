package app.cheat

import android.app.Application
import android.os.Debug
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
            var wasDebuggingAttemptDetected = false
            while (true) {
                // Polls every 500 ms for the life of the process.
                if (Debug.isDebuggerConnected()) {
                    // The detection event is reported once; the blocked event and crash request
                    // repeat on each tick while attached.
                    if (!wasDebuggingAttemptDetected) {
                        events.EventReporter.logEvent("DEBUGGING_ATTEMPT_DETECTED", null, appContext)
                        wasDebuggingAttemptDetected = true
                    }
                    if (isBlocked()) {
                        events.EventReporter.logEvent("DEBUGGING_ATTEMPT_BLOCKED", null, appContext)
                        app.cheat.CrashHelper.crashApplication(tag)
                    }
                }
                delay(500)
            }
        }
    }
}
