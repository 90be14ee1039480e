/*
 * Robolectric tests for the root, emulator and cheat-scan protections. Each test runs with
 * CrashHelper's exit guarded by ExitGuard and checks the event names the protection queues.
 */
package app.cheat

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.sfapartners.ahapp.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import testing.ExitGuard
import torromex.ProtectConfig
import torromex.TorroMex

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProtectionsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ExitGuard.install()
        TorroMex.config = ProtectConfig(app, R.xml.torromex, -1)
        // The event queue outlives each test, so it is emptied here and every assertion sees only
        // its own test's events.
        TorroMex.state.events.clear()
    }

    private fun logged() = TorroMex.state.events.map { it.name }

    @Test
    fun rootedDeviceIsBlockedOnlyWhenEnabled() {
        // The test-keys tag alone makes RootDetector.isRooted true.
        ShadowBuild.setTags("test-keys")
        RootProtection.config!!.isEnabled = false
        // With the feature disabled, not even a detection event is queued.
        RootProtection.enforceRootCheck(app)
        assertEquals(emptyList<String>(), logged())

        RootProtection.config!!.isEnabled = true
        RootProtection.enforceRootCheck(app)
        // Once enabled, only the block event is queued, and a crash request follows.
        assertEquals(listOf("ROOT_BLOCKED"), logged())
        ExitGuard.awaitCrash()
    }

    @Test
    fun emulatorIsReportedAndBlocked() {
        // A fingerprint starting with generic is enough for isEmulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14")
        AppProtection.protect(app)
        // The blocked event shows that isBlocked() is true under the config loaded in setUp.
        assertEquals(listOf("EMULATOR_DETECTED", "EMULATOR_BLOCKED"), logged())
        ExitGuard.awaitCrash()
    }

    @Test
    fun cheatScanReportsEachToolOfOtherPackagesThenCrashesOnce() {
        // Of these six packages, only the two cheat.* ones are expected to yield events; the
        // non-zip apk, the marker outside classes.dex, the com.google package and the app's own
        // package yield nothing.
        install("a.unreadable", null)
        install("cheat.patcher", "classes.dex", "dex\nLcom/Lp.Chelpus/Patch;\n")
        install("cheat.xmod", "classes.dex", "api.xmodgames")
        install("no.dex", "assets/notes.txt", "gameguardian")
        install("com.google.tools", "classes.dex", "gameguardian")
        install(app.packageName, "classes.dex", "gameguardian")

        CheatScanner.protectFromCheating(app)
        ExitGuard.awaitCrash()
        val expected = listOf("LuckyPatcher", "XModGames").flatMap { tool ->
            listOf("CHEATING_ATTEMPT_DETECTED $tool", "CHEATING_ATTEMPT_BLOCKED $tool")
        }
        // Both lists are sorted, so the order in which packages are scanned does not matter.
        assertEquals(expected.sorted(), TorroMex.state.events.map { "${it.name} ${it.data!!.attributes["cheat_engine"]}" }.sorted())
    }

    /**
     * Builds a fake apk in the cache dir, plain text when entry is null and a one-entry zip
     * otherwise, then registers it with the shadow PackageManager so the scan reaches it through
     * sourceDir.
     */
    private fun install(packageName: String, entry: String?, text: String = "") {
        val apk = File(app.cacheDir, "$packageName.apk")
        if (entry == null) apk.writeText("not a zip")
        else ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.write(text.toByteArray()) }
        val info = PackageInfo().also { it.packageName = packageName }
        info.applicationInfo = ApplicationInfo().also { it.packageName = packageName; it.sourceDir = apk.path }
        shadowOf(app.packageManager).installPackage(info)
    }
}
