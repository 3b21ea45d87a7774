package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$5 implements Runnable {
    final WebViewActivity activity;

    WebViewActivity$5(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new WebViewActivity$4(
                this.activity, WebViewActivity$eAlertCategory.CONTROL_ALERT_CATEGORY_NETWORK_ERROR, null));
    }
}
