// Stand-in for Expo's modules core (not served): a module and the definition that it gives the host.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

/** A module's name, its functions as the host calls them (arguments, promise), and its result handler. */
class ModuleDefinitionData {
  var name = ""
  val functions = linkedMapOf<String, (List<Any?>, Promise?) -> Any?>()
  var onActivityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { _, _ -> body() }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P> Function(name: String, body: (P) -> Any?) {
    // Only the first JS argument reaches the body, through an unchecked cast, while Expo converts
    // each argument to its parameter type.
    functions[name] = { args, _ -> body(args[0] as P) }
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    functions[name] = { _, promise -> body(promise!!) }
  }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
    onActivityResult = body
  }
}

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)
