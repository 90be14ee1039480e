/*
 * A runner for the tests that create MainApplication, used by them in place of the plain
 * Robolectric runner.
 */
package testing

import com.facebook.soloader.SoLoader
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox

/** Puts SoLoader in its own test mode inside the sandbox before the app is created: Robolectric has no native libraries. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // Reached through the sandbox's bootstrapped copy of the class, because test code runs in
        // the sandbox's class loader and a direct call would set the flag on a different class. It
        // must run before super.beforeTest, which creates the application.
        sandbox.bootstrappedClass<Any>(SoLoader::class.java).getMethod("setInTestMode").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
