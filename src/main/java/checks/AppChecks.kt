/*
 * Two app-wide checks. register hooks every activity resume to release CrashHelper's pending crash
 * and, when ActivityCoverageMetrics is on, to log the resumed activity's class name; start reads
 * the package-verifier setting once.
 */
package checks

import android.app.Activity
import android.app.Application
import android.provider.Settings
import app.cheat.CrashHelper
import events.EventData
import events.EventReporter
import torromex.ActivityLifecycleAdapter
import torromex.ProtectConfig
import torromex.TorroMex

object AppChecks {
    /** On each resumed activity: lets a pending crash callback run, and reports activity coverage. */
    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityResumed(activity: Activity) {
                CrashHelper.doneSignal.complete(Unit)
                // The config is read on every resume, so a replaced TorroMex.config takes effect
                // at the next resumed activity.
                if (TorroMex.config.individualConfigs[ProtectConfig.activityCoverageMetrics]?.isEnabled == true) {
                    EventReporter.logEvent("ACTIVITY_COVERAGE", EventData(mapOf("activity" to activity.javaClass.name)), app)
                }
            }
        })
    }

    /** Reports a device whose package verifier (Verify Apps) is turned off. */
    fun start(app: Application) {
        // A missing setting defaults to 1 and counts as enabled, so only an explicit 0 is
        // reported.
        if (Settings.Global.getInt(app.contentResolver, "package_verifier_enable", 1) == 0) {
            EventReporter.logEvent("VERIFY_APPS_DISABLED", null, app)
        }
    }
}
