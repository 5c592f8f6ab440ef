/*
 * Hosts the React Native root component named main, showing the Expo splash screen at launch and
 * wrapping the default React delegate; on Android R and below a back press sends the app to the
 * background.
 */
package ru.quaretra.app

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set up the splash screen
        SplashScreenManager.registerOnActivity(this)
        // Passes null instead of savedInstanceState, so the base activity restores no saved state
        // when it is recreated.
        super.onCreate(null)
    }

    override fun getMainComponentName(): String? = "main"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(this, true,
            object : DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {})

    override fun invokeDefaultOnBackPressed() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // moveTaskToBack(false) returns false when this activity is not the root of its task,
            // which is when the default handling runs.
            if (!moveTaskToBack(false)) {
                // For non-root activities, use the default implementation to finish them.
                super.invokeDefaultOnBackPressed()
            }
            return
        }
        super.invokeDefaultOnBackPressed()
    }
}
