package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$2 implements Runnable {
    final WebViewActivity activity;

    WebViewActivity$2(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new WebViewActivity$4(
                this.activity, WebViewActivity$eAlertCategory.CONTROL_ALERT_CATEGORY_XML_DELETE_SETTING, null));
    }
}
