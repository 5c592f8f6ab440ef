// Stand-in for Expo's modules core (not served, needs React Native's native runtime): the host that
// creates the app's modules, gives them an app context, calls their functions in JS's place and hands
// them the activity's results.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.OnActivityResultPayload

/** No module of this app listens to the application's lifecycle, so there is nothing to dispatch. */
object ApplicationLifecycleDispatcher {
  /**
   * Empty, unlike Expo's dispatcher, which forwards application creation to each package's
   * application lifecycle listeners.
   */
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<Class<out Module>>): ExpoReactHost =
    ExpoReactHost(context, packageList)
}

class ExpoReactHost(context: Context, packageList: List<Class<out Module>>) : ReactHost {
  val appContext = AppContext(context)

  /** The modules by name, each created once. */
  val modules: Map<String, ModuleDefinitionData> = packageList.associate { type ->
    val definition = type.getDeclaredConstructor().newInstance().also { it.appContext = appContext }.definition()
    definition.name to definition
  }

  /**
   * Calls a module's function as JS does: a Function returns its value, an AsyncFunction settles
   * [promise]. A coded exception thrown inside rejects [promise] with its code and message.
   */
  fun call(module: String, function: String, args: List<Any?> = emptyList(), promise: Promise? = null): Any? =
    try {
      modules.getValue(module).functions.getValue(function)(args, promise)
    } catch (e: CodedException) {
      promise?.reject(e.code, e.message, e) ?: throw e
    }

  override fun onHostResume(activity: Activity) {
    appContext.currentActivity = activity
  }

  override fun onHostPause(activity: Activity) {
    if (appContext.currentActivity === activity) appContext.currentActivity = null
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    modules.values.forEach { it.onActivityResult?.invoke(activity, payload) }
  }
}

class ReactActivityDelegateWrapper(
  activity: ReactActivity,
  val isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  /**
   * These overrides only forward to the wrapped delegate, while Expo's wrapper also notifies the
   * packages' activity lifecycle listeners.
   */
  override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

  override fun onResume() = delegate.onResume()

  override fun onPause() = delegate.onPause()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    delegate.onActivityResult(requestCode, resultCode, data)
}
