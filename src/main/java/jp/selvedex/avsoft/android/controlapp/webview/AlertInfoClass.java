/*
 * Pairs an alert's message text and category with the activity that shows it.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class AlertInfoClass {
    String message;
    eAlertCategory category;
    final WebViewActivity activity;

    AlertInfoClass(WebViewActivity activity) {
        super();
        this.activity = activity;
    }
}
