/*
 * Supplies React Native's package list; each read builds a new mutable list, so a caller may
 * append to it without affecting later reads.
 */
package com.facebook.react

import com.facebook.react.shell.MainReactPackage

/** The packages autolinking would list; this app links none beyond React Native's main package. */
class PackageList(private val host: ReactNativeHost) {
    val packages: MutableList<ReactPackage>
        get() = mutableListOf(MainReactPackage())
}
