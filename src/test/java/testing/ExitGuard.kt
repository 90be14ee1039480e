/*
 * A test-only SecurityManager. install makes it the JVM's manager, checkExit counts and refuses
 * exits requested from CrashHelper code, and awaitCrash idles the main looper until one such exit
 * has been seen.
 */
package testing

import android.os.Looper
import app.cheat.CrashHelper
import java.security.Permission
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Keeps CrashHelper's exit from ending the test JVM: each exit it asks for is counted and refused. */
object ExitGuard : SecurityManager() {
    @Volatile
    private var exits = 0

    fun install() = System.setSecurityManager(this)

    /**
     * Everything else is permitted, so installing the guard changes nothing but exits.
     */
    override fun checkPermission(perm: Permission) {}

    override fun checkExit(status: Int) {
        // Exits requested from anywhere else on the stack pass through untouched.
        if (Thread.currentThread().stackTrace.any { it.className.startsWith(CrashHelper::class.java.name) }) {
            exits++
            throw SecurityException("exit refused in test")
        }
    }

    /** Runs the main looper, advancing its clock, until a crash has asked to exit; then clears the count. */
    fun awaitCrash() {
        val deadline = System.nanoTime() + Duration.ofSeconds(20).toNanos()
        while (exits == 0 && System.nanoTime() < deadline) {
            // Each step advances the looper clock by one second so delayed crash work comes due;
            // the sleep lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(10)
        }
        // Fails after 20 s of real time if no exit was seen.
        assertTrue("the app asked to exit", exits > 0)
        exits = 0
    }
}
