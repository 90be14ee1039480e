/*
 * A sink for encoded bytes plus optional metadata; write returns whether the data was accepted.
 */
package core

interface DataWriter {
    fun write(data: ByteArray, metadata: ByteArray?): Boolean
}
