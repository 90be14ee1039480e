/*
 * Root heuristics in which any one of three independent signals is enough; the checks
 * short-circuit in the order listed.
 */
package rootdetection

import android.os.Build
import java.io.File
import torromex.ShellCommands

object RootDetector {
    /**
     * Fixed su locations probed with File.exists; an su binary anywhere else goes unseen.
     */
    private val suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
        "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"
    )

    /** A test-keys build, an su binary in a system path, or ro.secure=0. */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            suPaths.any { File(it).exists() } ||
            ShellCommands.getSystemProperty("ro.secure")?.trim() == "0"
}
