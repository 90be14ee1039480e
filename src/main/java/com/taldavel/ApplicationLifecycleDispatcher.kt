/*
 * Keeps React Native's host lifecycle in step with Android activities by forwarding three
 * callbacks to the ReactInstanceManager; the created, started, stopped and save-state callbacks
 * stay no-ops from ActivityLifecycleAdapter.
 */
package com.taldavel

import android.app.Activity
import android.app.Application
import com.facebook.react.ReactInstanceManager
import torromex.ActivityLifecycleAdapter

object ApplicationLifecycleDispatcher {
    /** Hands each activity's resume, pause and destroy on to React Native. */
    fun onApplicationCreate(app: Application, reactInstanceManager: ReactInstanceManager) {
        // Each call registers another listener, so calling this twice would forward every event
        // twice.
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityResumed(activity: Activity) = reactInstanceManager.onHostResume(activity)
            override fun onActivityPaused(activity: Activity) = reactInstanceManager.onHostPause(activity)
            override fun onActivityDestroyed(activity: Activity) = reactInstanceManager.onHostDestroy(activity)
        })
    }
}
