/*
 * Checks that an app-op noted asynchronously for this app reaches MainApplication's
 * sendPrivateDataEvent, the step that forwards it towards JS.
 */
package com.taldavel

import android.app.AppOpsManager
import android.app.AsyncNotedAppOp
import android.os.Looper
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppTestRunner

@RunWith(AppTestRunner::class)
class PrivateDataEventTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun notedPrivateDataAccessIsSentTowardsJs() {
        val appOps = app.getSystemService(AppOpsManager::class.java)
        // Robolectric delivers the noted op to the app's registered AppOpsManager callback.
        shadowOf(appOps).simulateAsyncOpNoted(AsyncNotedAppOp(1, 1000, null, "location read", 0L))
        // The event map is native: building it is as far as the path runs off a device.
        val error = assertThrows(UnsatisfiedLinkError::class.java) { shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(error.stackTrace.any { it.methodName == "sendPrivateDataEvent" })
    }
}
