package jp.selvedex.avsoft.android.controlapp.webview;

import android.webkit.WebChromeClient;

public final class WebViewActivity$ChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    public WebViewActivity$ChromeClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }
}
