/*
 * Raises the network-error alert, with no message, by posting a ShowAlertTask to the activity's UI
 * thread, so any thread may run this task.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class NetworkErrorAlertTask implements Runnable {
    final WebViewActivity activity;

    NetworkErrorAlertTask(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new ShowAlertTask(
                this.activity, eAlertCategory.CONTROL_ALERT_CATEGORY_NETWORK_ERROR, null));
    }
}
