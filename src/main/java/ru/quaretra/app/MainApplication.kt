/*
 * Builds the React host lazily from the autolinked package list. On process start it sets the
 * new-architecture release level, loads React Native and forwards creation and configuration
 * changes to the Expo lifecycle dispatcher.
 */
package ru.quaretra.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, then reused for the life of the process.
   */
  override val reactHost: ReactHost by lazy {
    val packageList =
            PackageList(this).packages.apply {
              // Packages that cannot be autolinked yet can be added manually here
            }
    ExpoReactHostFactory.getDefaultReactHost(
        context = applicationContext,
        packageList = packageList)
  }

  override fun onCreate() {
    super.onCreate()
    // The name is upper-cased and looked up as a ReleaseLevel constant, so "stable" becomes
    // STABLE; an unknown name falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
          ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          ReleaseLevel.STABLE
        }
    // Runs only after the release level has been assigned.
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
