package jp.selvedex.avsoft.android.controlapp.webview;

import android.view.View;

class WebViewActivity$CustomWebViewClient$2 implements Runnable {
    final WebViewActivity$CustomWebViewClient client;

    WebViewActivity$CustomWebViewClient$2(WebViewActivity$CustomWebViewClient client) {
        super();
        this.client = client;
    }

    public void run() {
        if (this.client.activity.webView.getVisibility() != View.VISIBLE) {
            this.client.activity.webView.setVisibility(View.VISIBLE);
        }
    }
}
