/*
 * States of the activity's WebView load: not loaded, loading, initial page loaded, another page
 * loaded, or a load error.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

enum eStateWebView {
    WEBVIEW_STATE_UNLOAD,
    WEBVIEW_STATE_LOADING,
    WEBVIEW_STATE_LOADED_INITIAL_PAGE,
    WEBVIEW_STATE_LOADED_OTHER_PAGE,
    WEBVIEW_STATE_LOAD_ERROR
}
