/*
 * Holds the registrar that gives WebViewClient callbacks their transport and instance manager.
 */
package app.webview;

/** The host API of WebViewClient: the registrar whose channels its callbacks use. */
public class WebViewClientApi {
    public final ApiRegistrar registrar;

    public WebViewClientApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
