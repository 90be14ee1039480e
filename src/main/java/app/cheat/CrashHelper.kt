/*
 * Ends the process after running an optional suspend callback on the main thread and, in parallel,
 * stopping the TorroMex worker. crashApplication launches on a new Default scope, holds
 * activityMutex, awaits both jobs, then kills the process and exits the runtime. The callback
 * first waits up to one second for doneSignal, which nothing in this file completes. It runs even
 * on timeout, which is only logged.
 */
@file:JvmName("CrashHelperKt")

package app.cheat

import android.os.Process
import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import torromex.TorroMex

/**
 * Compared by reference in CrashHelper, so leaving callback at this value skips both the wait and
 * the call.
 */
val EMPTY_SUSPENDABLE_CALLBACK: suspend (String) -> Unit = {}
/**
 * Held through the whole shutdown, so a second crashApplication call queues behind the first,
 * which ends the process while still holding it.
 */
val activityMutex = Mutex()

object CrashHelper {
    var callback: suspend (reason: String) -> Unit = EMPTY_SUSPENDABLE_CALLBACK

    val doneSignal = CompletableDeferred<Unit>()

    private suspend fun executeCallbackAfterActivityWithTimeout(reason: String) {
        if (callback == EMPTY_SUSPENDABLE_CALLBACK) return
        // Null when no activity signalled within the timeout
        val signalled = withTimeoutOrNull(1000) { doneSignal.await() }
        // Runs whether or not doneSignal arrived in time.
        withContext(Dispatchers.Main) {
            callback(reason)
        }
        if (signalled == null) {
            Log.e("MP_ANDROID", "Timed out waiting for activity")
        }
    }

    fun crashApplication(reason: String) {
        val crashScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        crashScope.launch {
            activityMutex.withLock {
                // Both jobs run at once, and stopWorker is cut off after 10 seconds, so the kill
                // comes after at most about that long plus the callback's own time.
                listOf(
                    async {
                        executeCallbackAfterActivityWithTimeout(reason)
                    },
                    async { withTimeoutOrNull(10000) { TorroMex.stopWorker() } }
                ).awaitAll()
                Process.killProcess(Process.myPid())
                Runtime.getRuntime().exit(0)
            }
        }
    }
}
