/*
 * Runs external commands with a short wait and returns their output; getprop lookups are built on
 * top. When a command writes error text, that text takes precedence over standard output and is
 * returned with an ERROR prefix.
 */
package torromex

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

object ShellCommands {
    fun runCommand(command: Array<String>, timeoutMilliSeconds: Long = 200): String? {
        val running = ProcessBuilder(*command).start()

        // The wait's boolean result is not used. After the timeout, both streams are read anyway
        // and the process is destroyed.
        running.waitForExit(timeoutMilliSeconds, TimeUnit.MILLISECONDS)

        val errorReader = BufferedReader(InputStreamReader(running.errorStream))
        val error = errorReader.use { it.readText() }
        val reader = BufferedReader(InputStreamReader(running.inputStream))
        val result = reader.use { it.readText() }
        running.destroy()
        if (error.isNotEmpty()) {
            return "ERROR $error"
        }

        return result
    }

    fun getSystemProperty(propertyName: String): String? {
        return runCommand(arrayOf("getprop", propertyName))
    }

    // Function to wait for the process to exit with a timeout
    @Throws(InterruptedException::class)
    private fun Process.waitForExit(timeout: Long, unit: TimeUnit): Boolean {
        val startTime = System.nanoTime()
        var rem = unit.toNanos(timeout)

        // Polls exitValue, which throws IllegalThreadStateException while the process runs. Each
        // sleep is the remaining time plus 1 ms, capped at 100 ms, so a 200 ms timeout sleeps
        // about 100, 100 and then 1 ms before returning false.
        do {
            try {
                exitValue()
                return true
            } catch (ignore: IllegalThreadStateException) {
                if (rem > 0) {
                    // Wait for a short interval before checking again
                    Thread.sleep(
                        minOf(
                            TimeUnit.NANOSECONDS.toMillis(rem) + 1,
                            100
                        )
                    )
                }
            }
            // Recomputed from real elapsed time rather than summed sleeps, so oversleeping
            // shortens later waits.
            rem = unit.toNanos(timeout) - (System.nanoTime() - startTime)
        } while (rem > 0)
        return false
    }
}
