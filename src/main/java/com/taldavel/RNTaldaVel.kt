/*
 * A native module that JS sees under the name RNTaldaVel. emitEvent pushes a named event with
 * optional params through React Native's device event emitter to JS listeners.
 */
package com.taldavel

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/** The app's native module: sends native events to JS. */
class RNTaldaVel(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "RNTaldaVel"

    fun emitEvent(name: String, params: WritableMap?) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(name, params)
    }
}
