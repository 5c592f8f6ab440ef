/*
 * Declares a contract for handling WebView SSL errors, with a callback reporting whether to cancel
 * or proceed.
 */
package com.yandex.authsdk.internal.domesticroots.webview;

import android.net.http.SslError;

public interface WebViewSslErrorHandler {
  boolean handleSslError(SslError error, Callback callback);

  public interface Callback {
    void onCanceled();

    void onProceeded();
  }
}
