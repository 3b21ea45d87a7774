package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$AlertInfoClass {
    String message;
    WebViewActivity$eAlertCategory category;
    final WebViewActivity activity;

    WebViewActivity$AlertInfoClass(WebViewActivity activity) {
        super();
        this.activity = activity;
    }
}
