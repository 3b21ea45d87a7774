package jp.selvedex.avsoft.android.controlapp.webview;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.selvedex.avsoft.android.controlapp.download.CheckBaseSubInfo;

public final class WebViewActivity$CustomWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    public WebViewActivity$CustomWebViewClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onPageFinished(WebView view, String url) {
        Log.d("webViewState", "onPageFinished");
        super.onPageFinished(view, url);
        if(false != url.endsWith("Index.html")){
            this.activity.webViewState = WebViewActivity$eStateWebView.WEBVIEW_STATE_LOADED_INITIAL_PAGE;
            this.activity.handler.post(new WebViewActivity$CustomWebViewClient$1(this));
        }else {
            this.activity.webViewState = WebViewActivity$eStateWebView.WEBVIEW_STATE_LOADED_OTHER_PAGE;
            if(false != url.endsWith("Home.html")){
                this.activity.handler.post(new WebViewActivity$CustomWebViewClient$2(this));
            }
            CheckBaseSubInfo.getInstance().checkGeneration( url );
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Log.d("webViewState", "onPageStarted");
        super.onPageStarted(view, url, bitmap);
        this.activity.webViewState = WebViewActivity$eStateWebView.WEBVIEW_STATE_LOADING;
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("webViewState", "onReceivedError");
        this.activity.webViewState = WebViewActivity$eStateWebView.WEBVIEW_STATE_LOAD_ERROR;
    }
}
