// Stand-in for the VK ID SDK (a sign-in service, not rebuilt here): a request's scopes and callback.
package com.vk.id.auth

import com.vk.id.AccessToken
import com.vk.id.VKIDAuthFail

interface VKIDAuthCallback {
  fun onAuth(accessToken: AccessToken)

  fun onFail(fail: VKIDAuthFail)
}

class VKIDAuthParams(val scopes: Set<String>) {
  class Builder {
    private var scopes = emptySet<String>()

    fun setScopes(scopes: Set<String>) = apply { this.scopes = scopes }

    fun build() = VKIDAuthParams(scopes)
  }
}
