/*
 * Holds the event queue shared by EventReporter, which adds to it, and ProtectionWorker, which
 * drains it; each of them locks the deque itself.
 */
package state

import events.EventData
import torromex.createDequeLimiter

class ProtectionState {
    class Event(val name: String, val data: EventData?, val time: Long)

    /** Events waiting for the worker; past 100 the oldest are dropped. */
    val events: ArrayDeque<Event> by createDequeLimiter(100)
}
