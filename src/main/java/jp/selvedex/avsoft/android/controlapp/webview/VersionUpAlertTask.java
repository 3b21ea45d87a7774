/*
 * Raises the XML/HTML version-up alert, with no message, by posting a ShowAlertTask to the
 * activity's UI thread, so any thread may run this task.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class VersionUpAlertTask implements Runnable {
    final WebViewActivity activity;

    VersionUpAlertTask(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new ShowAlertTask(
                this.activity, eAlertCategory.CONTROL_ALERT_CATEGORY_XML_HTML_VERSION_UP, null));
    }
}
