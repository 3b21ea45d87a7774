/*
 * Runnable that loads the URL given at construction into the activity's WebView on whichever
 * thread runs it.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class LoadUrlTask implements Runnable {
    final WebViewActivity activity;
    private final String url;

    LoadUrlTask(WebViewActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    public void run() {
        this.activity.webView.loadUrl(this.url);
    }
}
