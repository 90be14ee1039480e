/*
 * A hook for reporting internal failures; throwable is null when no exception caused the message.
 */
package core

interface InternalLogger {
    fun log(message: String, throwable: Throwable?)
}
