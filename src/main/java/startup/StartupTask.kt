/*
 * A one-shot startup report. When CoverageMetrics is on, it logs one event listing every enabled
 * feature's configName, sorted and comma-joined; for example, enabled features B and A give
 * features=A,B.
 */
package startup

import android.app.Application
import events.EventData
import events.EventReporter
import torromex.ProtectConfig

class StartupTask(private val app: Application, private val config: ProtectConfig) {
    /** With CoverageMetrics enabled, reports which features are enabled. */
    fun run() {
        // A missing CoverageMetrics entry counts as off.
        if (config.individualConfigs[ProtectConfig.coverageMetrics]?.isEnabled != true) return
        // CoverageMetrics itself is enabled at this point, so its own name is always in the list.
        val enabled = config.individualConfigs.values.filter { it.isEnabled }.map { it.configName }.sorted()
        EventReporter.logEvent("COVERAGE_METRICS", EventData(mapOf("features" to enabled.joinToString(","))), app)
    }
}
