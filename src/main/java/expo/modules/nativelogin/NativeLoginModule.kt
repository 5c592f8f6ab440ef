/*
 * Exposes yandexLogin and vkLogin to JavaScript. Each resolves its promise with an access token
 * string or rejects it with an E_ code. The Yandex path starts an activity for result and keeps
 * the promise in yandexPending until OnActivityResult sees RC_YANDEX and parses the result with
 * the same cached sdk. The VK path initializes VKID once per module instance and answers the
 * promise straight from the SDK callback.
 */
package expo.modules.nativelogin

import androidx.lifecycle.LifecycleOwner
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import com.vk.id.auth.VKIDAuthCallback
import com.vk.id.auth.VKIDAuthParams
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Вход через Яндекс ID и VK ID: промис получает токен доступа от SDK.
 */
class NativeLoginModule : Module() {
  /**
   * Created on the first login and reused, because OnActivityResult parses the result with this
   * same contract.
   */
  private var yandexSdk: YandexAuthSdk? = null
  private var yandexPending: Promise? = null

  private var vkReady = false

  override fun definition() = ModuleDefinition {
    Name("NativeLogin")

    AsyncFunction("yandexLogin") { promise: Promise ->
      val activity = appContext.currentActivity
        ?: throw Exceptions.MissingActivity()

      // A second call while one is pending is rejected rather than stored, since overwriting
      // yandexPending would leave the first promise unanswered forever.
      if (yandexPending != null) {
        promise.reject("E_BUSY", "Вход уже выполняется", null)
        return@AsyncFunction
      }

      try {
        val sdk = yandexSdk ?: YandexAuthSdk.create(YandexAuthOptions(activity.applicationContext)).also {
          yandexSdk = it
        }
        // Stored before startActivityForResult so the result handler can find it. If the launch
        // throws, the catch clears it so later logins are not stuck on E_BUSY.
        yandexPending = promise
        activity.startActivityForResult(
          sdk.contract.createIntent(activity, YandexAuthLoginOptions()),
          RC_YANDEX,
        )
      } catch (e: Exception) {
        yandexPending = null
        promise.reject("E_YANDEX", e.message ?: "Не удалось открыть вход через Яндекс ID", e)
      }
    }

    // Результат входа через Яндекс ID приходит в onActivityResult по коду RC_YANDEX.
    OnActivityResult { _, payload ->
      if (payload.requestCode == RC_YANDEX) {
        // A result with no pending promise is dropped. Clearing the slot first frees it for a new
        // login whatever the outcome.
        val pending = yandexPending ?: return@OnActivityResult
        yandexPending = null
        val sdk = yandexSdk ?: run {
          pending.reject("E_YANDEX", "Вход через Яндекс ID не готов", null)
          return@OnActivityResult
        }
        // Any result other than Success or Failure is reported as E_CANCELLED.
        when (val result = sdk.contract.parseResult(payload.resultCode, payload.data)) {
          is YandexAuthResult.Success -> pending.resolve(result.token.value)
          is YandexAuthResult.Failure -> pending.reject("E_YANDEX", result.exception.message ?: "Яндекс ID не подтвердил вход", result.exception)
          else -> pending.reject("E_CANCELLED", "Вход отменён", null)
        }
      }
    }

    AsyncFunction("vkLogin") { promise: Promise ->
      val activity = appContext.currentActivity
        ?: throw Exceptions.MissingActivity()
      // authorize needs a LifecycleOwner, so an activity that is not one is rejected with E_VK.
      val owner = activity as? LifecycleOwner
      if (owner == null) {
        promise.reject("E_VK", "Экран не готов к входу через VK ID", null)
        return@AsyncFunction
      }

      try {
        if (!vkReady) {
          VKID.init(activity.applicationContext)
          // Set only after init returns, so an init that throws is retried on the next call.
          vkReady = true
        }

        val callback = object : VKIDAuthCallback {
          override fun onAuth(accessToken: AccessToken) {
            promise.resolve(accessToken.token)
          }

          override fun onFail(fail: VKIDAuthFail) {
            // A user cancel maps to E_CANCELLED, the same code as on the Yandex path. Other
            // failures pass on fail.description.
            if (fail is VKIDAuthFail.Canceled) {
              promise.reject("E_CANCELLED", "Вход отменён", null)
            } else {
              promise.reject("E_VK", fail.description, null)
            }
          }
        }
        VKID.instance.authorize(
          owner,
          callback,
          VKIDAuthParams.Builder().setScopes(setOf("vkid.personal_info", "phone")).build(),
        )
      } catch (e: Exception) {
        promise.reject("E_VK", e.message ?: "Не удалось открыть вход через VK ID", e)
      }
    }
  }

  private companion object {
    /**
     * Request code that OnActivityResult matches to pick out the Yandex result from other activity
     * results.
     */
    const val RC_YANDEX = 7423
  }
}
