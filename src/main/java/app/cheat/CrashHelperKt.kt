@file:JvmName("CrashHelperKt")

package app.cheat

import kotlinx.coroutines.sync.Mutex

/**
 * Default no-op; CrashHelper compares against this exact instance.
 */
val EMPTY_SUSPENDABLE_CALLBACK: suspend (String) -> Unit = {}
val activityMutex = Mutex()
