/*
 * Robolectric tests of TorroMex end to end: initialize installing checks and features, the worker
 * writing queued events, config and defaults parsing, and the crash sequence. XML resources are
 * looked up by name, so each test can pick its config file.
 */
package torromex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Process
import android.provider.Settings
import app.cheat.CrashHelper
import android.view.WindowManager
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import testing.ExitGuard

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TorroMexTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun xml(name: String) = app.resources.getIdentifier(name, "xml", app.packageName)

    @Test
    fun initializeRunsTheChecksAndTheWorkerWritesTheirEvents() {
        // Verify Apps is turned off before initialize, so the start check logs
        // VERIFY_APPS_DISABLED.
        Settings.Global.putInt(app.contentResolver, "package_verifier_enable", 0)
        TorroMex.initialize(app, xml("torromex_open"))

        // The activity is created after initialize, so FeatureInstaller's listener sees it.
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(window.decorView.filterTouchesWhenObscured)
        val logged = listOf("COVERAGE_METRICS", "VERIFY_APPS_DISABLED")
        // Exactly these two events in this order: coverage comes before verify-apps, and there is
        // no ACTIVITY_COVERAGE because that feature is off in this config.
        assertEquals(logged, TorroMex.state.events.map { it.name })

        // Stopping flushes synchronously, so the file can be read at once.
        TorroMex.stopWorker()
        val written = File(app.filesDir, "torromex_events.jsonl").readLines().map(::JSONObject)
        assertEquals(logged, written.map { it.getString("event") })
        assertTrue(written.all { it.getString("auth_token") == "literal-token" })
        // The flush also emptied the queue.
        assertTrue(TorroMex.state.events.isEmpty())
    }

    @Test
    fun configParsingRules() {
        // The same preference file that DefaultsLoader uses for this token.
        val preferences = app.getSharedPreferences("torromex_literal-token", Context.MODE_PRIVATE)
        // commit writes synchronously, so the stored theme exists before the defaults load.
        preferences.edit().putString("theme", "light").commit()
        val config = ProtectConfig(app, xml("torromex_open"), xml("torromex_defaults"))

        assertEquals("literal-token", config.authToken)
        val features = config.individualConfigs
        val screen = features.getValue(ProtectConfig.screenCastingProtection)
        assertTrue(screen.isEnabled)
        assertEquals(listOf("MainActivity", "SplashActivity"), screen.exceptionList)
        assertTrue(features.getValue(ProtectConfig.tapJackingProtection).isEnabled)
        assertFalse(features.getValue(ProtectConfig.rootDetection).isEnabled)
        // Listed without Enabled: off, though registered as on; unlisted: as registered.
        assertFalse(features.getValue(ProtectConfig.activityCoverageMetrics).isEnabled)
        assertTrue(features.getValue(ProtectConfig.coverageMetrics).isEnabled)
        assertFalse(features.getValue(ProtectConfig.debuggerDetection).isEnabled)
        assertFalse("Unlisted" in features)

        // region comes from the defaults XML, while the stored theme survives the load.
        assertEquals("eu", preferences.getString("region", null))
        assertEquals("light", preferences.getString("theme", null))
    }

    @Test
    fun crashRunsTheCallbackStopsTheWorkerThenEndsTheProcess() {
        ExitGuard.install()
        TorroMex.initialize(app, xml("torromex_open"))
        val reasons = mutableListOf<String>()
        // The callback receives the crash reason.
        TorroMex.registerCallback { reasons += it }
        // A resumed activity completes CrashHelper's done signal, which lets the pending callback
        // run.
        Robolectric.buildActivity(Activity::class.java).setup()

        CrashHelper.crashApplication("TamperDetection")
        ExitGuard.awaitCrash()
        assertEquals(listOf("TamperDetection"), reasons)
        // Events queued before the crash are on disk, so the worker was stopped and flushed before
        // the exit.
        assertTrue(File(app.filesDir, "torromex_events.jsonl").readText().contains("COVERAGE_METRICS"))
        // Robolectric records the process kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
