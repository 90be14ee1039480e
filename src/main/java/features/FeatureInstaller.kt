/*
 * Applies window hardening to activities. Both switches are read from the config once at install
 * time, and a lifecycle listener then applies them to each activity as it is created.
 */
package features

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import torromex.ActivityLifecycleAdapter
import torromex.ProtectConfig

object FeatureInstaller {
    /** Secures each activity as it is created, per the screen-casting and tap-jacking features. */
    fun install(app: Application, config: ProtectConfig) {
        // Captured here, so a later config change does not affect the listener, and activities
        // created before install are never touched.
        val secureScreen = config.individualConfigs[ProtectConfig.screenCastingProtection]?.isEnabled == true
        val filterTouches = config.individualConfigs[ProtectConfig.tapJackingProtection]?.isEnabled == true
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (secureScreen) {
                    // FLAG_SECURE keeps the window's content out of screenshots and off non-secure
                    // displays.
                    activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
                }
                if (filterTouches) {
                    // The decor view then drops touches delivered while another window obscures
                    // it.
                    activity.window.decorView.filterTouchesWhenObscured = true
                }
            }
        })
    }
}
