/*
 * Bridge methods that the page calls through the JavascriptInterface annotation; WebView runs them
 * on a background thread, so anything that shows an alert goes through runOnUiThread. Calls reach
 * the activity (screen changes, script replies), Communication (commands, filters, connect,
 * disconnect), DownloadController (generic HTTP GET) and MemoryController (category state).
 * Replies to the page go back as runScript calls whose string arguments are escaped with
 * escapeJsString. HttpGet and ReqProductConnectFromJS register activity callbacks by reflection
 * and store the Method on the activity.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eHtmlVersionStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eScreenState;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSInterface {
    final WebViewActivity activity;

    public JSInterface(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Unrecognised screen names are ignored. For Home, callSuperOnBackground runs and
     * finishOnDestroy is set before finish, so the flag is already in place when the activity is
     * torn down.
     */
    @android.webkit.JavascriptInterface
    public final void ChangeScreen(String screen) {
        if(screen.equals("Settings")) {
            this.activity.showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
        }else if(screen.equals("SelectProducts")) {
            this.activity.showSelectCategoryScreen();
        }else if(screen.equals("PushController")) {
            this.activity.launchPushController();
        }else if(screen.equals("Home")) {
            this.activity.callSuperOnBackground();
            this.activity.finishOnDestroy = true;
            this.activity.finish();
        }
    }

    @android.webkit.JavascriptInterface
    public final void HttpGet(String url)
    {
        Log.d("HttpGet", url+"");
        // The result comes back through ResponseHttpGet_FromOtherClass, looked up by name, so that
        // method must stay public with one String parameter; if the lookup, the registration or
        // the start throws, it is called at once with an empty string.
        try {
            this.activity.httpGetMethod = WebViewActivity.class.getMethod("ResponseHttpGet_FromOtherClass", String.class);
            DownloadController.getInstance().addGenericListener(this.activity, this.activity.httpGetMethod);
            DownloadController.getInstance().startGenericDownload(url);
        } catch (Exception e) {
            this.activity.httpGetMethod = null;
            this.activity.ResponseHttpGet_FromOtherClass("");
        }
    }

    /**
     * Explicit launch by package and class name; nothing is reported back to the page.
     */
    @android.webkit.JavascriptInterface
    public final void LaunchOtherApp(String packageName, String className)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * param is a query-style string of key=value pairs joined by &, and each value is the second
     * element of splitting its pair on the key. For example,
     * appName=Viewer&package_name=pkg.viewer gives appName[1] Viewer and packageName[1]
     * pkg.viewer.
     */
    @android.webkit.JavascriptInterface
    public final void LaunchOtherApp_implicit(String param)
    {
        String[] strs = param.split("&");
        String[] appName = null;
        String[] action = null;
        String[] uri = null;
        String[] packageName = null;
        String[] className = null;
        
        for(int ii = 0; ii < strs.length; ii++) {
            if (strs[ii].startsWith("appName")) {
                appName = strs[ii].split("appName=");
            }else if (strs[ii].startsWith("action")) {
                action = strs[ii].split("action=");
            }else if (strs[ii].startsWith("uri")) {
                uri = strs[ii].split("uri=");
            }else if (strs[ii].startsWith("package_name")) {
                packageName = strs[ii].split("package_name=");
            }else if (strs[ii].startsWith("class_name")) {
                className = strs[ii].split("class_name=");
            }
        }
        
        Intent nIntent = new Intent();
        
        if ( null != uri ) {
            nIntent.setData(Uri.parse(uri[1]));
        }
        if ( null != action ) {
            nIntent.setAction(action[1]);
        }
        if ( null != packageName ) {
            nIntent.setPackage(packageName[1]);
        }
        // An explicit class needs its package, so class_name without package_name is ignored.
        if ( null != className && null != packageName ) {
            nIntent.setClassName(packageName[1], className[1]);
        }
        
        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // resolveActivity picks the activity the intent would start; when one is found, its
        // package and class are set so the launch goes to exactly that activity, and null means
        // nothing can handle the intent.
        ResolveInfo targetinfo = this.activity.getPackageManager().resolveActivity(nIntent, 0);
        
        if ( null != targetinfo && null != targetinfo.activityInfo.name && null != targetinfo.activityInfo.packageName ) {
            nIntent.setClassName(targetinfo.activityInfo.packageName, targetinfo.activityInfo.name);
        }
        
        // The page hears whether the app was found before any launch is tried; an
        // ActivityNotFoundException during the launch is caught, and the page has already been
        // told true.
        if ( null == targetinfo ) {
            String script = "javascript:NotifyAppInstalled('"+"appName="+WebViewActivity.escapeJsString(appName[1])+"&result=false')";
            this.activity.runScript(script);
        }
        else {
            String script = "javascript:NotifyAppInstalled('"+"appName="+WebViewActivity.escapeJsString(appName[1])+"&result=true')";
            this.activity.runScript(script);
            try {
                this.activity.startActivity(nIntent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Only the action is set, passed exactly as the page sent it, with no data or flags.
     */
    @android.webkit.JavascriptInterface
    public final void LaunchSetting(String action)
    {
        Intent nIntent = new Intent();
        nIntent.setAction(action);
        this.activity.startActivity(nIntent);
    }

    @android.webkit.JavascriptInterface
    public final void LaunchWebBrowser(String url)
    {
        Uri nUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, nUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * Only two error names act: FailGetBasicInformation shows a get-info alert on the UI thread,
     * and ProductIsInColdStanby drops the connection; any other name is ignored.
     */
    @android.webkit.JavascriptInterface
    public final void NotifyErrorOccurred(String error) {
        if(error.equals("FailGetBasicInformation")) {
            this.activity.runOnUiThread(new ShowAlertTask(this.activity,
                    eAlertCategory.CONTROL_ALERT_CATEGORY_GET_INFO_ERROR, null));
        }else if(error.equals("ProductIsInColdStanby")) {
            Communication.getInstance().disconnect();
        }
    }

    /**
     * The &-separated list becomes the filter list given to Communication; input with no & gives a
     * one-entry list, and an empty string gives one empty entry.
     */
    @android.webkit.JavascriptInterface
    public final void RegistReceiveCommand(String commands) {
        String[] filters = commands.split("&");
        ArrayList commandList = new ArrayList();
        
        for(int ii = 0; ii < filters.length; ii++) {
            commandList.add(filters[ii]);
        }
        
        Communication.getInstance().registerFilterCommands(commandList);
    }

    /**
     * parseInt throws on a non-numeric id before any state changes. The status is read before
     * setSelectedCategory, and the selection changes and the link drops whatever the status. Only
     * the latest-version status connects at once, with FinishEasyProductSelConnect_FromOtherClass
     * registered as the callback; the two download statuses ask the user through alerts first.
     */
    @android.webkit.JavascriptInterface
    public final void ReqProductConnectFromJS(String categoryId) {
        int category = Integer.parseInt(categoryId);
        Common.eHtmlVersionStatus status = MemoryController.getInstance().getHtmlVersionStatus(category);
        MemoryController.getInstance().setSelectedCategory(category);
        Communication.getInstance().disconnect();
        switch (status) {
        case HTML_STATUS_NEED_FIRST_DOWNLOAD: {
            this.activity.runOnUiThread(new ShowAlertTask(this.activity,
                    eAlertCategory.CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_DOWNLOAD, null));
            break;
        }
        case HTML_STATUS_POSSIBLE_VERSION_UP: {
            this.activity.runOnUiThread(new ShowAlertTask(this.activity,
                    eAlertCategory.CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_VERSION_UP, null));
            break;
        }
        case HTML_STATUS_LATEST_VERSION: {
            try {
                this.activity.finishEasyProductSelMethod = WebViewActivity.class.getMethod("FinishEasyProductSelConnect_FromOtherClass");
                Communication.getInstance().registerCallback(this.activity,
                        this.activity.finishEasyProductSelMethod, 0);
                Communication.getInstance().startConnect(category);
            }
            catch (Exception e) {
                // If the lookup or the registration throws, startConnect is skipped and the page
                // gets no reply from here.
                this.activity.finishEasyProductSelMethod = null;
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * One JSON object per category that has a target device; categories without one are left out.
     * connectingFlag is true for the selected category whatever its connect status, e.g.
     * [{"categoryId":"3","friendlyName":"Living","categoryName":"TV","connectingFlag":true}]. A
     * JSONException ends the method without sending anything.
     */
    @android.webkit.JavascriptInterface
    public final void ReqProductListHistoryFromJS() {
        String name;
        int count = MemoryController.getInstance().categoryStatuses.size();
        String language = this.activity.getString(this.activity.R_string__language());
        JSONArray array = new JSONArray();
        for (int ii = 0; ii < count; ++ii) {
            JSONObject json = new JSONObject();
            DeviceCategoryStatus status = MemoryController.getInstance().categoryStatuses.get(ii);
            name = status.getLocalizedString(language);
            TargetDeviceInfo device = MemoryController.getInstance().getTargetDevice(status);
            if (device == null) {
                continue;
            }
            try {
                json.put("categoryId", String.valueOf(status.categoryNumber));
                json.put("friendlyName", device.friendlyName);
                json.put("categoryName", name);
                if (MemoryController.getInstance().selectedCategory == status.categoryNumber) {
                    json.put("connectingFlag", Boolean.valueOf(true));
                } else {
                    json.put("connectingFlag", Boolean.valueOf(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            array.put(json);
        }
        this.activity.runScript("javascript:NotifyProductList(\'" + WebViewActivity.escapeJsString(array.toString()) + "\')");
    }

    /**
     * The command arrives URL-encoded; it is decoded and sent only while the activity's resumed
     * flag is set, and dropped otherwise.
     */
    @android.webkit.JavascriptInterface
    public final void SendCommandOnWeb(String command) {
        String param = URLDecoder.decode(command);
        if(this.activity.resumed) {
            Communication.getInstance().sendCommand(param);
        }
    }

    /**
     * The decoded text becomes the message of a user-action alert shown on the UI thread.
     */
    @android.webkit.JavascriptInterface
    public final void ShowAlert(String str) {
        String param = URLDecoder.decode(str);
        this.activity.runOnUiThread(new ShowAlertTask(this.activity,
                eAlertCategory.CONTROL_ALERT_CATEGORY_USER_ACTION, param));
    }
}
