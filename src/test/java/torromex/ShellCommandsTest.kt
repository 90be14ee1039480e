/*
 * Tests ShellCommands.runCommand, getSystemProperty and createDequeLimiter on the host JVM.
 */
package torromex

import org.junit.Assert.assertEquals
import org.junit.Test

class ShellCommandsTest {
    @Test
    fun commandOutputErrorsAndSystemProperties() {
        assertEquals("hello\n", ShellCommands.runCommand(arrayOf("echo", "hello")))
        // When the command writes to stderr, the result is that output prefixed with ERROR, and
        // the stdout line is dropped.
        assertEquals("ERROR oops\n", ShellCommands.runCommand(arrayOf("sh", "-c", "echo ignored; echo oops >&2")))
        // Read through getprop, here stubs/getprop and stubs/device.prop
        assertEquals("1\n", ShellCommands.getSystemProperty("ro.secure"))
    }

    @Test
    fun dequeLimiterKeepsTheNewestOnRead() {
        val holder = object {
            val deque: ArrayDeque<Int> by createDequeLimiter(3)
        }
        (1..5).forEach { holder.deque.addLast(it) }
        // Five adds to a limit of 3 read back as the newest three.
        assertEquals(listOf(3, 4, 5), holder.deque.toList())
    }
}
