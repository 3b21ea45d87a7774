package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$6 implements Runnable {
    final WebViewActivity activity;
    private final String url;

    WebViewActivity$6(WebViewActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    public void run() {
        this.activity.webView.loadUrl(this.url);
    }
}
