/*
 * Sets up the app process when it starts: it records the singleton, registers a TorroMex callback
 * before TorroMex starts, loads native code, installs the certificate-transparency HTTP client
 * factory and debug tools, then notifies the lifecycle dispatcher. On API 30 and later it also
 * watches app-op notes and sends each op code, with a message or stack trace, to JavaScript as an
 * event. Both kinds of report go through the React host's current context and are dropped while no
 * context exists.
 */
package com.taldavel

import android.app.AppOpsManager
import android.app.Application
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import debugtools.DebugTools
import debugtools.DefaultDebugTools
import java.util.Arrays
import kotlinx.coroutines.delay
import torromex.TorroMex
import net.sfapartners.ahapp.R

class MainApplication : Application(), ReactApplication {
  
  companion object {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private var instance: MainApplication? = null

    fun getInstance(): MainApplication? = instance
  }

  var debugTools: DebugTools? = null
    private set

  override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {

    override fun getJSMainModuleName(): String {
     
      return "index"
    }

    // With developer support off, the host loads the bundled JavaScript instead of a development
    // server.
    override fun getUseDeveloperSupport(): Boolean = false
  
    override val isNewArchEnabled: Boolean
      get() = false

    override fun getPackages(): List<ReactPackage> {

      val packages = PackageList(this).packages

      // Packages that cannot be autolinked yet can be added manually here.

      return packages.apply {
        // AppReactPackage is added after the autolinked packages in the mutable list that
        // PackageList returns.
        add(AppReactPackage())
      }
    }
  }

  private fun sendPrivateDataEvent(opCode: String?, trace: String?) {
    // A null or empty value becomes the placeholder, so an op with no message still sends two
    // non-empty strings.
    val safeOpCode = if (TextUtils.isEmpty(opCode)) "unkown" else opCode
    val safeTrace = if (TextUtils.isEmpty(trace)) "unkown" else trace
    
    try {
      val params = Arguments.createMap().apply {
        putString("opCode", safeOpCode)
        putString("trace", safeTrace)
      }
      // Before the React context exists, currentReactContext is null and the chained safe calls
      // skip the emit without error.
      reactNativeHost.reactInstanceManager.currentReactContext
          ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          ?.emit("AndroidPrivateDataAccessedEvent", params)
    } catch (e: Exception) {
      // An exception is logged and not rethrown, so an op-noted callback never fails because of
      // JavaScript delivery.
      Log.e("Android", "error while sending event to react native:" + e.message)
    }
  }

  override fun onCreate() {
    super.onCreate()
    instance = this

    /*
      Register to be notified whenever TorroMex detects a compromised environment.
      The listener is registered before TorroMex.initialize is called.
     */
    TorroMex.registerCallback { integrityEvent ->
      // Report the detection to the JS side after a short delay
      try {
        // delay suspends, so this callback is a suspending lambda, and the one-second wait comes
        // before the context is looked up.
        delay(1000)
        reactNativeHost.reactInstanceManager.currentReactContext
            ?.getNativeModule<RNTaldaVel>(RNTaldaVel::class.java)
            ?.emitEvent("RootedDeviceDetected",null)
            
        // This keeps the callback suspended for seven seconds after the emit before it returns.
        delay(7000)
      } catch (e: Exception) {
        // Failures are only logged, so a failed report never reaches TorroMex.
        Log.e("Android", "error while sending event to react native:" + e.message)
      }

    }

    // Initialize TorroMex with the configuration xml from the application's resources.
    TorroMex.initialize(this, R.xml.torromex)

    debugTools = DefaultDebugTools()
    // SoLoader must be initialized before React loads its native libraries.
    SoLoader.init(this, false)
    // The factory is set before the React instance manager is first touched below, so the network
    // module gets the certificate-transparency client.
    OkHttpClientProvider.setOkHttpClientFactory(CertTransparencyInterceptor())
    
    // The non-null assertion holds because debugTools was assigned just above.
    debugTools!!.install(this)

    ApplicationLifecycleDispatcher.onApplicationCreate(
      this,reactNativeHost.reactInstanceManager
    )
    // --- Private data access detection (API 30+) ---
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Every callback reduces a noted op to an op name and a text, and passes them on through
      // sendPrivateDataEvent.
      val opNotedCallback = object : AppOpsManager.OnOpNotedCallback() {

        // Helper to dispatch events
        private fun dispatch(code: String, trace: String) {
          sendPrivateDataEvent(code, trace)
        }

        override fun onAsyncNoted(asyncNotedAppOp: AsyncNotedAppOp) {
          // Async op noted - use message field
          val code = asyncNotedAppOp.op
          val msg = asyncNotedAppOp.message
          dispatch(code, msg)
        }

        override fun onNoted(syncNotedAppOp: SyncNotedAppOp) {
          // Sync op noted - use stack trace
          val code = syncNotedAppOp.op
          // This captures the stack of the thread running the callback and formats it as one
          // bracketed, comma-separated string.
          val trace = Arrays.toString(Throwable().stackTrace)
          dispatch(code, trace)
        }

        override fun onSelfNoted(syncNotedAppOp: SyncNotedAppOp) {
          // Self-noted operation - use stack trace
          val code = syncNotedAppOp.op
          val trace = Arrays.toString(Throwable().stackTrace)
          dispatch(code, trace)
        }
      }

      val appOpsService = getSystemService(AppOpsManager::class.java)
      // The callback is registered with the main executor, and the safe call skips registration if
      // the service is unavailable.
      appOpsService?.setOnOpNotedCallback(mainExecutor, opNotedCallback)
    }

  }
}
