/*
 * A subclass of Android's WebViewClient that carries a WebViewClientApi; no callbacks are
 * overridden here, so the platform defaults apply.
 */
package app.webview;

import android.webkit.WebViewClient;

/** The native WebViewClient that Dart creates; its callbacks are sent back through {@link #api}. */
public class WebViewClientImpl extends WebViewClient {
    public final WebViewClientApi api;

    public WebViewClientImpl(WebViewClientApi api) {
        this.api = api;
    }
}
