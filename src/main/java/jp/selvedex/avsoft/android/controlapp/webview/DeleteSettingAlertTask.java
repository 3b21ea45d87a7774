/*
 * Runnable that, when run, passes a delete-setting alert with no message to the activity's UI
 * thread as a ShowAlertTask.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class DeleteSettingAlertTask implements Runnable {
    final WebViewActivity activity;

    DeleteSettingAlertTask(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.runOnUiThread(new ShowAlertTask(
                this.activity, eAlertCategory.CONTROL_ALERT_CATEGORY_XML_DELETE_SETTING, null));
    }
}
