/*
 * Tests DebuggerProtection against a debugger that is always attached. The detection must be
 * logged once while the block repeats, and each block ends in a crash request that ExitGuard
 * refuses and counts.
 */
package app.cheat

import android.app.Application
import android.os.Debug
import net.sfapartners.ahapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import testing.ExitGuard
import torromex.ProtectConfig
import torromex.TorroMex

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [DebuggerProtectionTest.AttachedDebugger::class])
class DebuggerProtectionTest {
    /**
     * A Robolectric shadow that makes Debug.isDebuggerConnected always report a debugger.
     */
    @Implements(Debug::class)
    class AttachedDebugger {
        companion object {
            @JvmStatic
            @Implementation
            fun isDebuggerConnected() = true
        }
    }

    @Test
    fun attachedDebuggerIsReportedOnceAndBlockedOnEachTick() {
        val app = RuntimeEnvironment.getApplication()
        // Installed before anything can crash, so the exit is refused instead of ending the test
        // JVM.
        ExitGuard.install()
        TorroMex.config = ProtectConfig(app, R.xml.torromex, -1)

        DebuggerProtection.protectFromDebug(app)
        // Two waits: awaitCrash resets its count, so the second wait needs a fresh crash from a
        // later check.
        ExitGuard.awaitCrash()
        ExitGuard.awaitCrash()
        val logged = TorroMex.state.events.map { it.name }
        assertEquals(1, logged.count { it == "DEBUGGING_ATTEMPT_DETECTED" })
        // At least two, because more checks can run while the looper is idled.
        assertTrue(logged.count { it == "DEBUGGING_ATTEMPT_BLOCKED" } >= 2)
    }
}
