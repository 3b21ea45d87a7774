/*
 * Chrome client that only keeps its activity and overrides none of WebChromeClient's callbacks.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.webkit.WebChromeClient;

public final class ChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    public ChromeClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }
}
