/*
 * Makes the WebView of the client's activity visible when run as a Runnable. The visibility check
 * makes every run after the first do nothing.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.view.View;

class ShowWebViewTask implements Runnable {
    final CustomWebViewClient client;

    ShowWebViewTask(CustomWebViewClient client) {
        super();
        this.client = client;
    }

    public void run() {
        if (this.client.activity.webView.getVisibility() != View.VISIBLE) {
            this.client.activity.webView.setVisibility(View.VISIBLE);
        }
    }
}
