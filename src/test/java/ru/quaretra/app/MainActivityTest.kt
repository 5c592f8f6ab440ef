/*
 * Starts MainActivity and checks what MainApplication and MainActivity set up: the release level,
 * the Expo delegate wrapper, the "main" component, the registered modules and the current
 * activity. It then checks back presses, forcing Build.VERSION.SDK_INT to R around some of them.
 */
package ru.quaretra.app

import android.os.Build
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Jobs 1 and 2: the app's start, and back on the root screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startsTheAppAndItsModules() {
    val activity = launch().get()
    assertTrue(activity.application is MainApplication)
    // MainApplication must have set the new-architecture release level by the time the activity is
    // up.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    val delegate = activity.reactActivityDelegate
    assertTrue(delegate is ReactActivityDelegateWrapper)
    assertEquals("main", delegate.mainComponentName)
    // The module names follow the order in ExpoModulesPackageList.
    assertEquals(listOf("Widgets", "NativeLogin"), host().modules.keys.toList())
    assertSame(activity, host().appContext.currentActivity)
  }

  @Test
  fun backSendsTheTaskBackUpToAndroid11AndTakesTheDefaultLater() {
    val root = launch().get()
    // This second activity is marked as not being its task's root.
    val notRoot = launch().get().also { shadowOf(it).setIsTaskRoot(false) }
    val later = launch().get()
    val sdk = Build.VERSION.SDK_INT
    // SDK_INT is a static final field, so it is set by reflection; the finally block puts it back
    // for the presses after it and for later tests.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      root.onBackPressed()
      notRoot.onBackPressed()
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
    // On R, back on the root activity moves its task to the back and keeps the activity, while the
    // activity that is not root finishes.
    assertTrue(shadowOf(root).isTaskMovedToBack)
    assertFalse(root.isFinishing)
    assertTrue(notRoot.isFinishing)

    // With the real SDK_INT restored, back takes the default path and finishes even the root
    // activity.
    later.onBackPressed()
    assertFalse(shadowOf(later).isTaskMovedToBack)
    assertTrue(later.isFinishing)
  }
}
