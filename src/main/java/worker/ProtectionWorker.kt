/*
 * Drains TorroMex.state.events to disk. start launches an IO-dispatcher loop that flushes every 5
 * seconds; stop cancels the loop and does a final flush on the caller's thread. Each flush appends
 * one JSON object per event, holding its name, data, time and the auth token.
 */
package worker

import android.app.Application
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import torromex.TorroMex

/** Moves the queued events, every few seconds, into a JSON-lines file in the app's files dir. */
class ProtectionWorker(private val application: Application, private val authToken: String) {
    private var job: Job? = null

    private val eventsFile: File
        get() = File(application.filesDir, "torromex_events.jsonl")

    fun start() {
        // The scope is not kept, so the job is the only handle for cancelling the loop.
        job = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            while (isActive) {
                // The delay comes first, so a new event waits up to 5 s before it is written;
                // cancelling wakes the delay and ends the loop.
                delay(5000)
                flush()
            }
        }
    }

    fun stop() {
        job?.cancel()
        flush()
    }

    /**
     * Synchronized so that the loop's flush and stop's flush never append at the same time.
     */
    @Synchronized
    private fun flush() {
        val events = TorroMex.state.events
        // The copy and the clear happen under the deque's lock, so an event added meanwhile stays
        // queued for the next flush instead of being lost.
        val pending = synchronized(events) { events.toList().also { events.clear() } }
        if (pending.isEmpty()) return
        // Each flush makes one append of newline-terminated lines; an event with no data is
        // written with an empty data object.
        eventsFile.appendText(pending.joinToString("") { event ->
            JSONObject()
                .put("event", event.name)
                .put("data", JSONObject(event.data?.attributes.orEmpty()))
                .put("time", event.time)
                .put("auth_token", authToken)
                .toString() + "\n"
        })
    }
}
