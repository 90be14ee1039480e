/*
 * Tests ElementWriter with in-memory fakes. The DataWriter records every write and the
 * InternalLogger records the throwable of every log call, so each test can check both what was
 * written and what failed.
 */
package serialization

import core.DataWriter
import core.InternalLogger
import encoding.Serializer
import model.Event
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ElementWriterTest {
    private val written = mutableListOf<Pair<ByteArray, ByteArray?>>()
    private val failures = mutableListOf<Throwable?>()
    private val dataWriter = object : DataWriter {
        // Returns the result of the list add, so every recorded write counts as a success.
        override fun write(data: ByteArray, metadata: ByteArray?) = written.add(data to metadata)
    }
    private val logger = object : InternalLogger {
        override fun log(message: String, throwable: Throwable?) {
            // Only the throwable is kept; a log call with no exception records null.
            failures += throwable
        }
    }

    /**
     * Wraps a lambda as the Serializer under test.
     */
    private fun writer(serialize: (Event) -> String?) = ElementWriter(object : Serializer<Event> {
        override fun serialize(model: Event) = serialize(model)
    }, logger)

    @Test
    fun writesTheSerializedEventAsUtf8() {
        // café contains a non-ASCII letter, so the byte comparison shows that the output is UTF-8.
        assertTrue(writer { "{\"name\":\"${it.name}\"}" }.write(dataWriter, Event("café")))
        assertArrayEquals("{\"name\":\"café\"}".toByteArray(Charsets.UTF_8), written.single().first)
        // No metadata is passed along with the data.
        assertNull(written.single().second)
        assertEquals(0, failures.size)
    }

    @Test
    fun serializerFailureWritesNothingAndIsLogged() {
        val error = IllegalStateException("bad event")
        // A null serialization counts as a failure: the writer returns false and writes nothing.
        assertFalse(writer { null }.write(dataWriter, Event("a")))
        assertFalse(writer { throw error }.write(dataWriter, Event("b")))
        assertEquals(0, written.size)
        // The null entry is the log for the missing value; the second entry is the thrown
        // exception itself.
        assertEquals(listOf(null, error), failures)
    }
}
