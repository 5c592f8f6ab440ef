// Stand-in for the VK ID SDK (a sign-in service, not rebuilt here): it keeps a sign-in request until
// the VK ID screen ends it, then reports the end through the request's callback.
package com.vk.id

import android.content.Context
import androidx.lifecycle.LifecycleOwner

import com.vk.id.auth.VKIDAuthCallback
import com.vk.id.auth.VKIDAuthParams

class AccessToken(val token: String)

sealed class VKIDAuthFail(val description: String) {
  class Canceled(description: String) : VKIDAuthFail(description)

  class FailedApiCall(description: String) : VKIDAuthFail(description)
}

class VKID private constructor() {
  class Request(val owner: LifecycleOwner, val callback: VKIDAuthCallback, val scopes: Set<String>)

  /** The sign-in under way, if any. */
  var request: Request? = null
    private set

  fun authorize(owner: LifecycleOwner, callback: VKIDAuthCallback, params: VKIDAuthParams) {
    // Only records the request; the real SDK opens the VK ID sign-in screen, which here the test
    // ends through endSignIn.
    request = Request(owner, callback, params.scopes)
  }

  /** How the VK ID screen ends the sign-in under way: with the token it issued, else with [fail]. */
  fun endSignIn(token: AccessToken?, fail: VKIDAuthFail = VKIDAuthFail.Canceled("Вход отменён")) {
    val callback = request?.callback ?: return
    request = null
    if (token != null) callback.onAuth(token) else callback.onFail(fail)
  }

  companion object {
    lateinit var instance: VKID
      private set

    fun init(context: Context) {
      instance = VKID()
    }
  }
}
