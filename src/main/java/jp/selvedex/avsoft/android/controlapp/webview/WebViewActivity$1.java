package jp.selvedex.avsoft.android.controlapp.webview;

class WebViewActivity$1 extends Thread {
    final WebViewActivity activity;

    WebViewActivity$1(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        this.activity.getLeftCover();
    }
}
