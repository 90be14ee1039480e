/*
 * Writes one element through a DataWriter and returns whether it was written.
 */
package persistence

import core.DataWriter

interface EventWriter<T> {
    fun write(writer: DataWriter, element: T): Boolean
}
