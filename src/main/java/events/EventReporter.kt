/*
 * The central sink for protection events. Every check calls logEvent, which prints one logcat line
 * and appends a timestamped event to the shared TorroMex.state queue.
 */
package events

import android.content.Context
import android.util.Log
import state.ProtectionState
import torromex.TorroMex

object EventReporter {
    /** Logs the event and queues it for the worker, which writes it out under the auth token. */
    fun logEvent(name: String, data: EventData?, context: Context) {
        Log.i("MP_ANDROID", "$name ${data?.attributes.orEmpty()} (${context.packageName})")
        val events = TorroMex.state.events
        // Locks the same deque that ProtectionWorker.flush locks, so an add never interleaves with
        // a drain.
        synchronized(events) {
            events.addLast(ProtectionState.Event(name, data, System.currentTimeMillis()))
        }
    }
}
