/*
 * Builds the SSL verifier by loading the implementation class by name and calling its Context
 * constructor with the application context. If the class is missing, cannot be linked or built, or
 * is not a WebViewSslErrorHandler, it returns a fallback whose handleSslError always returns
 * false. LoginSslErrorHandler treats that false as a cancel.
 */
package com.yandex.authsdk.internal

import android.content.Context
import android.net.http.SslError

import com.yandex.authsdk.internal.domesticroots.webview.WebViewSslErrorHandler

internal object WebViewSslErrorHandlerFactory {

    private const val IMPLEMENTATION_CLASS =
        "com.yandex.authsdk.internal.domesticroots.webview.WebViewSslErrorHandlerImpl"

    fun create(context: Context): WebViewSslErrorHandler {
        return try {
            val implementationClass = Class.forName(IMPLEMENTATION_CLASS)
            implementationClass.getConstructor(Context::class.java)
                .newInstance(context.applicationContext) as WebViewSslErrorHandler
        } catch (_: ReflectiveOperationException) {
            UnsupportedWebViewSslErrorHandler
        } catch (_: LinkageError) {
            UnsupportedWebViewSslErrorHandler
        } catch (_: ClassCastException) {
            UnsupportedWebViewSslErrorHandler
        }
    }

    /**
     * Rejects every error without touching the callback, so the caller must act on the false
     * return itself.
     */
    private object UnsupportedWebViewSslErrorHandler : WebViewSslErrorHandler {

        override fun handleSslError(
            error: SslError,
            callback: WebViewSslErrorHandler.Callback,
        ): Boolean = false
    }
}
