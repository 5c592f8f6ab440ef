// Stand-in for the Yandex ID SDK (a sign-in service, not rebuilt here): the intent that opens the
// Yandex ID sign-in screen, and the reading of what that screen returns.
package com.yandex.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent

class YandexAuthOptions(val context: Context)

class YandexAuthLoginOptions

class YandexAuthToken(val value: String)

class YandexAuthException(message: String) : Exception(message)

sealed class YandexAuthResult {
  class Success(val token: YandexAuthToken) : YandexAuthResult()

  class Failure(val exception: YandexAuthException) : YandexAuthResult()

  object Cancelled : YandexAuthResult()
}

class YandexAuthSdk private constructor(val options: YandexAuthOptions) {
  val contract = Contract()

  class Contract {
    fun createIntent(context: Context, options: YandexAuthLoginOptions): Intent =
      Intent(ACTION_LOGIN).setPackage(context.packageName)

    /** RESULT_OK with a token is a sign-in, an error is a failure, anything else a cancel. */
    fun parseResult(resultCode: Int, data: Intent?): YandexAuthResult {
      val error = data?.getStringExtra(EXTRA_ERROR)
      val token = data?.getStringExtra(EXTRA_TOKEN)
      return when {
        error != null -> YandexAuthResult.Failure(YandexAuthException(error))
        resultCode == Activity.RESULT_OK && token != null -> YandexAuthResult.Success(YandexAuthToken(token))
        else -> YandexAuthResult.Cancelled
      }
    }
  }

  companion object {
    const val ACTION_LOGIN = "com.yandex.authsdk.action.LOGIN"
    const val EXTRA_TOKEN = "token"
    const val EXTRA_ERROR = "error"

    fun create(options: YandexAuthOptions) = YandexAuthSdk(options)
  }
}
