/*
 * Mutable per-feature setting: its name, enabled flag, and exception strings read from XML.
 */
package torromex

data class IndividualConfig(
    val configName: String,
    var isEnabled: Boolean = false,
    val exceptionList: ArrayList<String> = ArrayList()
)
