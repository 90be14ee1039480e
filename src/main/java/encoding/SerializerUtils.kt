/*
 * A shared helper that turns a Serializer's string into bytes for writing, so callers only have to
 * check for null.
 */
package encoding

import core.InternalLogger

object SerializerUtils {
    /** The element's serialized form as UTF-8 bytes, or null with the failure logged. */
    fun <T> serialize(serializer: Serializer<T>, element: T, internalLogger: InternalLogger): ByteArray? =
        try {
            val serialized = serializer.serialize(element)
            if (serialized == null) internalLogger.log("Serializer gave no value for $element", null)
            serialized?.toByteArray(Charsets.UTF_8)
        } catch (e: Exception) {
            internalLogger.log("Error serializing $element", e)
            null
        }
}
