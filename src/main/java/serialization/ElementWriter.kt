/*
 * Serializes each event with the shared serializer utility and hands the result to a DataWriter. A
 * failed serialization returns false without writing anything. Writes through one instance are
 * serialized by locking on that instance.
 */
package serialization

import core.DataWriter
import core.InternalLogger
import encoding.Serializer
import encoding.SerializerUtils
import model.Event
import persistence.EventWriter

// Simple writer that uses the event serializer
internal class ElementWriter(
    private val serializer: Serializer<Event>,
    private val internalLogger: InternalLogger
) : EventWriter<Event> {

    override fun write(writer: DataWriter, element: Event): Boolean {
        val serializedElement = SerializerUtils.serialize(serializer, element, internalLogger)
            ?: return false

        synchronized(this) {
            return writer.write(serializedElement, null)
        }
    }
}
