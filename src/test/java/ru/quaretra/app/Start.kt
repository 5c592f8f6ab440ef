/*
 * Runs as a test only to print what came up after MainActivity starts: the main component, each
 * host module with its function names, and the class of the host's current activity.
 */
package ru.quaretra.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (`mvn test -Dtest=Start`): opens MainActivity on Robolectric and prints what came up. */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val activity = launch().get()
    println("Started ${activity.javaClass.name}, main component \"${activity.reactActivityDelegate.mainComponentName}\"")
    // Module function names come from each module's functions map, joined with commas.
    for ((name, module) in host().modules) println("Module $name: ${module.functions.keys.joinToString()}")
    println("Current activity: ${host().appContext.currentActivity?.javaClass?.simpleName}")
  }
}
