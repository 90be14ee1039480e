/*
 * Immutable record pairing a referenced view key with its name, attributes and active flag.
 */
package rum

import java.lang.ref.Reference

internal data class RumViewInfo(
    val keyRef: Reference<Any>,
    val name: String,
    val attributes: Map<String, Any?>,
    val isActive: Boolean
)
