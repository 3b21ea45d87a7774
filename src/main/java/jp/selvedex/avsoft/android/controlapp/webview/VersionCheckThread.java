/*
 * Once started, runs the activity's handleVersionUpResult on this new thread rather than on the
 * thread that started it.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

class VersionCheckThread extends Thread {
    final WebViewActivity activity;

    VersionCheckThread(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.handleVersionUpResult();
    }
}
