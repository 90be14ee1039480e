package torromex

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates a property delegate backed by a single deque. Each read trims the deque from the front
 * down to maxLength and prints every dropped element. Items added beyond the limit stay until the
 * next read.
 */
fun <T> createDequeLimiter(maxLength: Int): ReadOnlyProperty<Any?, ArrayDeque<T>> {
    return object : ReadOnlyProperty<Any?, ArrayDeque<T>> {
        private val storage = ArrayDeque<T>(maxLength)

        private fun trim() {
            while (storage.size > maxLength) {
                val element = storage.removeFirst()
                println("dequeLimiter removed $element")
            }
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): ArrayDeque<T> {
            trim()
            return storage
        }
    }
}
