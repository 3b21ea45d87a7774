/*
 * Background thread whose run method only calls the activity's runStartup, so that work runs off
 * the thread that calls start.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

/**
 * Runs the startup work off the UI thread; the activity posts UI changes through its handler.
 */
class ThreadBootView extends Thread {
    final BootActivity activity;

    ThreadBootView(BootActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runStartup();
    }
}
