/*
 * Shows one alert or queues it, on the UI thread. The activity's alertCategory field tells whether
 * an alert is already up, and pendingAlerts holds the alerts that wait behind it.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class ShowAlertTask implements Runnable {
    final WebViewActivity activity;
    private final eAlertCategory category;
    private final String message;

    ShowAlertTask(WebViewActivity activity, eAlertCategory category, String message) {
        super();
        this.activity = activity;
        this.category = category;
        this.message = message;
    }

    public void run() {
        // DELIMIT in alertCategory means no alert is showing. This alert is shown at once, and if
        // showAlert returns false the queued alerts are tried instead.
        if (eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT == this.activity.alertCategory) {
            if (false == this.activity.showAlert(this.category, this.message)) {
                this.activity.showNextAlert();
            }
            return;
        }
        // Another alert is showing, so this one waits in pendingAlerts. It is dropped when its
        // category matches the showing alert, so repeats never pile up.
        if (this.activity.alertCategory != this.category) {
            AlertInfoClass info = new AlertInfoClass(this.activity);
            info.category = this.category;
            info.message = this.message;
            this.activity.pendingAlerts.add(info);
        }
    }
}
