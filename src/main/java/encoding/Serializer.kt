/*
 * Turns a model into its string form; a null result means no value was produced, which
 * SerializerUtils logs as a failure.
 */
package encoding

interface Serializer<T> {
    fun serialize(model: T): String?
}
