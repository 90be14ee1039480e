package encoding

import core.InternalLogger

object SerializerUtils {
    /** The element's serialized form as UTF-8 bytes, or null with the failure logged. */
    fun <T> serialize(serializer: Serializer<T>, element: T, internalLogger: InternalLogger): ByteArray? =
        try {
            serializer.serialize(element)?.toByteArray(Charsets.UTF_8)
                ?: null.also { internalLogger.log("Serializer gave no value for $element", null) }
        } catch (e: Exception) {
            internalLogger.log("Error serializing $element", e)
            null
        }
}
