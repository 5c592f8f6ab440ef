/*
 * Decides how a WebView SSL error is answered. Any error other than a lone untrusted-certificate
 * error is cancelled at once and reported through onSecurityError. A lone untrusted-certificate
 * error goes to the verifier, whose callback later lets the held handler proceed or cancels it.
 * Handlers waiting for a verdict sit in pendingHandlers so that each is answered at most once.
 * destroy cancels every handler still waiting and makes later calls cancel immediately.
 */
package com.yandex.authsdk.internal

import android.net.http.SslError
import android.webkit.SslErrorHandler

import com.yandex.authsdk.internal.domesticroots.webview.WebViewSslErrorHandler

internal class LoginSslErrorHandler(
    private val verifier: WebViewSslErrorHandler,
    private val onSecurityError: () -> Unit,
) {

    private var isDestroyed = false
    /**
     * Membership guards against a second answer: a callback acts only if it removes the handler.
     * So a late or repeated verdict after destroy, or after an earlier answer, does nothing.
     */
    private val pendingHandlers = mutableSetOf<SslErrorHandler>()

    fun handle(handler: SslErrorHandler, error: SslError) {
        // After destroy the handler is cancelled without calling onSecurityError.
        if (isDestroyed) {
            handler.cancel()
            return
        }

        // Only an untrusted-certificate error may be checked by the verifier.
        if (!error.hasError(SslError.SSL_UNTRUSTED)) {
            handler.cancel()
            onSecurityError()
            return
        }

        // SslError codes below SSL_MAX_ERROR cover every error type. Any error other than untrusted means the
        // verifier is not asked.
        for (otherError in 0 until SslError.SSL_MAX_ERROR) {
            if (otherError == SslError.SSL_UNTRUSTED) continue
            if (error.hasError(otherError)) {
                handler.cancel()
                onSecurityError()
                return
            }
        }

        // The handler is added before the verifier is called, so a callback that fires
        // synchronously inside handleSslError still finds it.
        pendingHandlers += handler
        val callback = object : WebViewSslErrorHandler.Callback {
            override fun onProceeded() {
                if (pendingHandlers.remove(handler)) {
                    handler.proceed()
                }
            }

            override fun onCanceled() {
                if (pendingHandlers.remove(handler)) {
                    handler.cancel()
                    onSecurityError()
                }
            }
        }
        // A thrown RuntimeException and a false return both go through onCanceled, which cancels
        // the handler and reports the error. If the verifier already answered, remove fails and
        // nothing more happens.
        val accepted = try {
            verifier.handleSslError(error, callback)
        } catch (_: RuntimeException) {
            callback.onCanceled()
            return
        }
        if (!accepted) {
            callback.onCanceled()
        }
    }

    fun destroy() {
        isDestroyed = true
        pendingHandlers.forEach { handler -> handler.cancel() }
        pendingHandlers.clear()
    }
}
