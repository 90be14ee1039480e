/*
 * Checks that MainApplication wires activity lifecycle into React Native and registers its
 * packages. The host's lifecycle state must follow a real activity, and the package list must end
 * with MainReactPackage followed by AppReactPackage.
 */
package com.taldavel

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.shell.MainReactPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import testing.AppTestRunner

@RunWith(AppTestRunner::class)
class ReactShellTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val reactInstanceManager = app.reactNativeHost.reactInstanceManager

    @Test
    fun activityLifecycleReachesReactNativeThroughItsPackages() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // setup() creates, starts and resumes the activity, and the resume reaches onHostResume.
        assertEquals(LifecycleState.RESUMED, reactInstanceManager.lifecycleState)
        activity.pause()
        // The pause is forwarded as onHostPause, which leaves the host in BEFORE_RESUME.
        assertEquals(LifecycleState.BEFORE_RESUME, reactInstanceManager.lifecycleState)
        activity.stop().destroy()
        // stop is not forwarded; only destroy moves the host back to BEFORE_CREATE.
        assertEquals(LifecycleState.BEFORE_CREATE, reactInstanceManager.lifecycleState)

        val packages = reactInstanceManager.packages
        // takeLast(2) leaves room for any packages listed before these two.
        assertEquals(listOf(MainReactPackage::class.java, AppReactPackage::class.java), packages.map { it.javaClass }.takeLast(2))
        val modules = packages.last().createNativeModules(ReactApplicationContext(app))
        assertEquals(listOf("RNTaldaVel"), modules.map { it.name })
    }
}
