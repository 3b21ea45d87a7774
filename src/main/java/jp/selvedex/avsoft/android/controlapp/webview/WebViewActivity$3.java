package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$3 implements Runnable {
    final WebViewActivity activity;

    WebViewActivity$3(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new WebViewActivity$4(
                this.activity, WebViewActivity$eAlertCategory.CONTROL_ALERT_CATEGORY_XML_HTML_VERSION_UP, null));
    }
}
