package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$4 implements Runnable {
    final WebViewActivity activity;
    private final WebViewActivity$eAlertCategory category;
    private final String message;

    WebViewActivity$4(WebViewActivity activity, WebViewActivity$eAlertCategory category, String message) {
        super();
        this.activity = activity;
        this.category = category;
        this.message = message;
    }

    public void run() {
        if (WebViewActivity$eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT == this.activity.alertCategory) {
            if (false == this.activity.showAlert(this.category, this.message)) {
                this.activity.showNextAlert();
            }
            return;
        }
        if (this.activity.alertCategory != this.category) {
            WebViewActivity$AlertInfoClass info = new WebViewActivity$AlertInfoClass(this.activity);
            info.category = this.category;
            info.message = this.message;
            this.activity.pendingAlerts.add(info);
        }
    }
}
