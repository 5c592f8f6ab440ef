// Stand-in for Expo's modules core (not served): what a module sees of the app and of a JS call.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

/** [reactContext] is the application; [currentActivity] the resumed React activity, if any. */
class AppContext(val reactContext: Context?) {
  var currentActivity: Activity? = null
}

/** The JS promise of an AsyncFunction. */
interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
