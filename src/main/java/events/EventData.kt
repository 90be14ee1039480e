package events

/** An event's string attributes. */
class EventData(val attributes: Map<String, String>)
