// Stand-in for React Native (not served, needs native libraries): the members that the app calls.
// The host that holds the app's modules is Expo's, see expo.modules.ExpoReactHostFactory.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.modules.Module

/** The autolinked packages: here the app's Expo modules. */
class PackageList(application: Application) {
  val packages: ArrayList<Class<out Module>> = ArrayList(ExpoModulesPackageList.getModulesList())
}

interface ReactApplication {
  val reactHost: ReactHost
}

/** What the activity tells the host: which activity is in front, and the results it receives. */
interface ReactHost {
  fun onHostResume(activity: Activity)
  fun onHostPause(activity: Activity)
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}

/** No native libraries to load here. */
object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}

/** Builds the application's host when the activity is created, and passes the activity's events on to it. */
open class ReactActivityDelegate(val activity: ReactActivity, open val mainComponentName: String?) {
  val reactHost: ReactHost get() = (activity.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    // Only reads reactHost, so the application builds it; React Native's delegate also creates the
    // root view and starts the main component.
    reactHost
  }

  open fun onResume() = reactHost.onHostResume(activity)

  open fun onPause() = reactHost.onHostPause(activity)

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    reactHost.onActivityResult(activity, requestCode, resultCode, data)
}
