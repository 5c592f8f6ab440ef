// Stand-in for Expo's modules core (not served): exceptions that reject a JS call with a code.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String) : RuntimeException(message)

class Exceptions {
  class MissingActivity : CodedException("E_MISSING_ACTIVITY", "Нет текущего экрана")
}
