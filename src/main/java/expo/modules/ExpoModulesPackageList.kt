/*
 * Hands the host the module classes to register; MainActivityTest expects their names as Widgets,
 * then NativeLogin, in this order.
 */
package expo.modules

import expo.modules.kotlin.modules.Module
import expo.modules.nativelogin.NativeLoginModule
import expo.modules.widgets.WidgetsModule

/** The app's Expo modules, as autolinking lists them for the host. */
object ExpoModulesPackageList {
  fun getModulesList(): List<Class<out Module>> =
    listOf(WidgetsModule::class.java, NativeLoginModule::class.java)
}
