/*
 * Checks LoginSslErrorHandler by giving it a recording SslErrorHandler, a verifier whose answer
 * each test chooses, and a report callback that counts into securityErrors. Each case builds an
 * SslError with chosen codes, passes it through handle and reads the outcome the handler recorded.
 * The cases show that only an error whose sole code is untrusted is passed to the verifier, and
 * that the verifier's onProceeded leads to proceed. Every other path cancels, and all of these
 * cancels report except those caused by destroy.
 */
package com.yandex.authsdk.internal

import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.SslErrorHandler
import com.yandex.authsdk.internal.domesticroots.webview.WebViewSslErrorHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 12: how the Yandex login web view decides an SSL error. */
@RunWith(RobolectricTestRunner::class)
class LoginSslErrorHandlerTest {
  /**
   * Keeps the last decision taken on the error; "pending" means neither proceed nor cancel has
   * been called yet.
   */
  private class Handler : SslErrorHandler() {
    var outcome = "pending"

    override fun proceed() {
      outcome = "proceed"
    }

    override fun cancel() {
      outcome = "cancel"
    }
  }

  /**
   * Counts calls to the handler's report callback; JUnit makes a new test instance per test, so
   * each test starts from 0.
   */
  private var securityErrors = 0

  /**
   * The first code becomes the error's primary one, and addError then adds every code again, so
   * error(SSL_UNTRUSTED, SSL_IDMISMATCH) carries both codes.
   */
  private fun error(vararg codes: Int) =
    SslError(codes[0], SslCertificate("cn", "issuer", "2020-01-01", "2030-01-01"), "https://example.ru").apply {
      codes.forEach { addError(it) }
    }

  /**
   * A verifier that passes the handler's callback to decide and returns decide's Boolean, letting
   * a test answer at once, later, or by throwing.
   */
  private fun verifier(decide: (WebViewSslErrorHandler.Callback) -> Boolean) = object : WebViewSslErrorHandler {
    override fun handleSslError(error: SslError, callback: WebViewSslErrorHandler.Callback) = decide(callback)
  }

  private fun handle(verifier: WebViewSslErrorHandler, error: SslError) =
    Handler().also { LoginSslErrorHandler(verifier) { securityErrors++ }.handle(it, error) }

  @Test
  fun theBuildsVerifierRefusesAnUntrustedCertificate() {
    // The verifier built by the factory for the application refuses this certificate made from
    // fixed strings, and the refusal is reported once.
    val handler = handle(WebViewSslErrorHandlerFactory.create(RuntimeEnvironment.getApplication()), error(SslError.SSL_UNTRUSTED))
    assertEquals("cancel", handler.outcome)
    assertEquals(1, securityErrors)
  }

  @Test
  fun onlyAnUntrustedOnlyErrorReachesTheVerifier() {
    var asked = 0
    // This verifier counts its calls in asked and approves at once through onProceeded.
    val accepting = verifier { asked++; it.onProceeded(); true }
    assertEquals("proceed", handle(accepting, error(SslError.SSL_UNTRUSTED)).outcome)
    assertEquals(1, asked)
    assertEquals(0, securityErrors)

    // Expired alone, and untrusted together with a hostname mismatch, are both cancelled without
    // the verifier being asked, since asked stays at 1. Each of them is reported, which brings
    // securityErrors to 2.
    assertEquals("cancel", handle(accepting, error(SslError.SSL_EXPIRED)).outcome)
    assertEquals("cancel", handle(accepting, error(SslError.SSL_UNTRUSTED, SslError.SSL_IDMISMATCH)).outcome)
    assertEquals(1, asked)
    assertEquals(2, securityErrors)
  }

  @Test
  fun aThrowingVerifierCancelsAndReports() {
    // The exception does not escape handle: the error still ends in cancel with one report.
    assertEquals("cancel", handle(verifier { throw IllegalStateException() }, error(SslError.SSL_UNTRUSTED)).outcome)
    assertEquals(1, securityErrors)
  }

  @Test
  fun destroyCancelsPendingChecksAndLaterErrors() {
    var pending: WebViewSslErrorHandler.Callback? = null
    // This verifier keeps the callback and answers only when the test calls it, so the handler
    // stays pending.
    val login = LoginSslErrorHandler(verifier { pending = it; true }) { securityErrors++ }
    val waiting = Handler().also { login.handle(it, error(SslError.SSL_UNTRUSTED)) }
    assertEquals("pending", waiting.outcome)

    // destroy cancels the handler that is still waiting. After that, a late onProceeded leaves it
    // cancelled, and a new error is cancelled at once without asking the verifier.
    login.destroy()
    assertEquals("cancel", waiting.outcome)
    pending!!.onProceeded()
    assertEquals("cancel", waiting.outcome)
    assertEquals("cancel", Handler().also { login.handle(it, error(SslError.SSL_UNTRUSTED)) }.outcome)
    // None of the cancels caused by destroy are reported.
    assertEquals(0, securityErrors)
  }
}
