/*
 * Looks up a check's config by tag once; isBlocked is false when no config exists.
 */
package app.cheat

import torromex.IndividualConfig
import torromex.TorroMex

abstract class ProtectionCheck {
    abstract val tag: String

    /**
     * Caches the first result, even null, so config loaded later is never seen.
     */
    private val _config by lazy {
        TorroMex.config?.individualConfigs?.get(tag)
    }

    val config: IndividualConfig?
        get() = _config

    fun isBlocked(): Boolean {
        return config != null && config!!.isEnabled
    }
}
