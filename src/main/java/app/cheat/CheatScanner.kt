/*
 * Scans the other installed apps for known cheat-tool signatures, logs an event for each tool
 * found and can then crash the app. protectFromCheating starts a background coroutine that calls
 * scanInstalled, which opens each package's APK as a zip and passes it to findToolInApk to test
 * classes.dex against every tool's regex. Hits are gathered in a set, so each tool is reported at
 * most once per scan.
 */
package app.cheat

import android.content.Context
import android.content.pm.PackageInfo
import events.EventData
import events.EventReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import torromex.ProtectConfig
import java.util.zip.ZipFile

object CheatScanner : ProtectionCheck() {
    override val tag: String = ProtectConfig.cheatingDetection

    sealed class CheatTool(private val patterns: List<String>, val label: String) {
        // Case-insensitive alternation of all known signatures of this tool
        fun buildMatcher(): Regex {
            // For LuckyPatcherTool this builds "(?i)luckyPatch|lp.chelpus"; the flag covers every
            // branch, and unescaped dots match any character.
            val pattern = patterns.joinToString(separator = "|", prefix = "(?i)")
            return Regex(pattern)
        }

        object LuckyPatcherTool : CheatTool(listOf("luckyPatch", "lp.chelpus"), "LuckyPatcher")
        object GameGuardianTool : CheatTool(listOf("gameguardian", "catch_.me_.if_.you_.can_"), "GameGuardian")
        object HackerBotTool : CheatTool(listOf("net.hackerbot.hbsiteapp"), "HackerBot")
        object XModGamesTool : CheatTool(listOf("com.xmodgame", "api.xmodgames"), "XModGames")
        object FreedomApkTool : CheatTool(listOf("madkite/freedom"), "FreedomAPK")
    }

    /**
     * When one line matches several tools, this order decides which tool is returned.
     */
    private val tools = listOf(
        CheatTool.LuckyPatcherTool,
        CheatTool.GameGuardianTool,
        CheatTool.HackerBotTool,
        CheatTool.XModGamesTool,
        CheatTool.FreedomApkTool
    )

    // Reads the APK's classes.dex as text and returns the first tool whose signature appears in it
    private fun findToolInApk(apk: ZipFile): CheatTool? {
        // Only the primary classes.dex is read; an APK without it counts as having no match.
        val dexFile = apk.getEntry("classes.dex") ?: return null
        apk.getInputStream(dexFile)?.use { input ->
            input.reader(Charsets.UTF_8).buffered().use { reader ->
                reader.readLines().forEach { line ->
                    for (tool in tools) {
                        val matcher = tool.buildMatcher()
                        // This return exits through both use blocks, closing the streams, so each
                        // APK yields at most one tool.
                        if (matcher.containsMatchIn(line)) return tool
                    }
                }
            }
        }
        return null
    }

    private fun scanInstalled(context: Context): Set<CheatTool> {
        val results = mutableSetOf<CheatTool>()
        val packages: MutableList<PackageInfo> = context.packageManager.getInstalledPackages(0)

        // Skip Google, Android and this app's own packages
        val filtered = packages.filter { packageInfo ->
            !packageInfo.packageName.contains(other = "com.google") &&
                    !packageInfo.packageName.contains(other = "com.android") &&
                    !packageInfo.packageName.contains(context.packageName)
        }

        // The filter matches substrings anywhere in the name, so any package whose name merely
        // contains this app's package name is skipped too.
        filtered.forEach { packageInfo ->
            val sourceDir = packageInfo.applicationInfo?.sourceDir ?: return@forEach
            // Unreadable or non-zip APKs and read errors are swallowed, so one bad package does
            // not stop the scan.
            runCatching {
                ZipFile(sourceDir).use { apk ->
                    val found = findToolInApk(apk)
                    if (found != null) results += found
                }
            }
        }

        return results
    }

    fun protectFromCheating(appContext: Context) {
        // A new scope is created per call and nothing keeps its Job, so the scan cannot be
        // cancelled from outside.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            val detectedTools = scanInstalled(appContext)
            detectedTools.forEach { tool ->
                EventReporter.logEvent(
                    "CHEATING_ATTEMPT_DETECTED",
                    EventData(mapOf("cheat_engine" to tool.label)),
                    appContext
                )
                if (isBlocked()) {
                    EventReporter.logEvent(
                        "CHEATING_ATTEMPT_BLOCKED",
                        EventData(mapOf("cheat_engine" to tool.label)),
                        appContext
                    )
                }
            }
            // The crash waits until every detection event has been logged.
            if (detectedTools.isNotEmpty() && isBlocked()) {
                CrashHelper.crashApplication(tag)
            }
        }
    }
}
