/*
 * Tracks the WebView's load state on its activity and, when a page finishes, schedules follow-up
 * work on the activity's handler. Finishing Index.html posts the initial setup task. Any other
 * page is marked as loaded, Home.html also posts the task that shows the view, and the URL is
 * passed to CheckBaseSubInfo.checkGeneration.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.selvedex.avsoft.android.controlapp.download.CheckBaseSubInfo;

public final class CustomWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    public CustomWebViewClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onPageFinished(WebView view, String url) {
        Log.d("webViewState", "onPageFinished");
        super.onPageFinished(view, url);
        // Matched by URL suffix only, so a query string or fragment after the file name makes the
        // page count as another page; the state is set before posting, so the posted task already
        // sees it.
        if(false != url.endsWith("Index.html")){
            this.activity.webViewState = eStateWebView.WEBVIEW_STATE_LOADED_INITIAL_PAGE;
            this.activity.handler.post(new InitialPageLoadedTask(this));
        }else {
            this.activity.webViewState = eStateWebView.WEBVIEW_STATE_LOADED_OTHER_PAGE;
            if(false != url.endsWith("Home.html")){
                this.activity.handler.post(new ShowWebViewTask(this));
            }
            CheckBaseSubInfo.getInstance().checkGeneration( url );
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Log.d("webViewState", "onPageStarted");
        super.onPageStarted(view, url, bitmap);
        this.activity.webViewState = eStateWebView.WEBVIEW_STATE_LOADING;
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("webViewState", "onReceivedError");
        this.activity.webViewState = eStateWebView.WEBVIEW_STATE_LOAD_ERROR;
    }
}
