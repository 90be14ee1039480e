/*
 * Tests MainApplication's startup under AppTestRunner: the config it loads, the
 * certificate-transparency network client, and the crash path taken without a React context.
 */
package com.taldavel

import android.os.SystemClock
import app.cheat.CrashHelper
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testing.AppTestRunner
import testing.ExitGuard
import torromex.ProtectConfig
import torromex.TorroMex

/** Tests that run no part of React Native's bridge: once it has started, no later MainApplication starts in the JVM. */
@RunWith(AppTestRunner::class)
class MainApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun startRunsOnCreateToItsEnd() {
        // This config comes from MainApplication's own startup; the test does not set it.
        assertEquals("ahapp-local-token", TorroMex.config.authToken)
        assertTrue(TorroMex.config.individualConfigs.getValue(ProtectConfig.rootDetection).isEnabled)
        // The default React Native HTTP client must carry a certificate-transparency network
        // interceptor.
        assertTrue(OkHttpClientProvider.createClient().networkInterceptors.any { isCertificateTransparency(it) })
        assertNotNull(app.debugTools)
    }

    @Test
    fun detectionCrashRunsTheAppCallbackWithoutAReactContext() {
        ExitGuard.install()
        val start = SystemClock.uptimeMillis()
        // Called directly, with no activity and no React context.
        CrashHelper.crashApplication(ProtectConfig.rootDetection)
        ExitGuard.awaitCrash()
        // At least 8 s of Robolectric uptime must pass before the exit request, so the crash path
        // waits that long; awaitCrash advances the clock one second per loop.
        assertTrue(SystemClock.uptimeMillis() - start >= 8000)
        // Nothing may be logged under the Android tag on this path.
        assertTrue(ShadowLog.getLogsForTag("Android").isEmpty())
    }

    @Test
    fun networkClientChecksCertificateTransparencyAndSharesCookies() {
        // A fresh client built by the factory, rather than the shared one.
        val client = CertTransparencyInterceptor().createNewNetworkModuleClient()
        assertTrue(client.cookieJar is ReactCookieJarContainer)
        assertTrue(isCertificateTransparency(client.networkInterceptors.single()))
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            val response = client.newCall(Request.Builder().url(server.url("/")).build()).execute()
            // A plain call through the client still returns the response body.
            assertEquals("ok", response.body!!.string())
        }
    }

    /**
     * Matched by class-name prefix, so the test needs no reference to the library's types.
     */
    private fun isCertificateTransparency(interceptor: Any) =
        interceptor.javaClass.name.startsWith("com.appmattus.certificatetransparency")
}
