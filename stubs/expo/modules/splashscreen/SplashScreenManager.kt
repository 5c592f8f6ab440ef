// Stand-in for Expo's splash screen (not served): the splash is drawn by the system, not here.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  /**
   * Empty, unlike Expo, which installs the splash screen.
   */
  fun registerOnActivity(activity: Activity) {}
}
