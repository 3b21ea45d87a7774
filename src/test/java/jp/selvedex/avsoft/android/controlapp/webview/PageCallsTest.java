/*
 * Calls each bridge method from the control page and checks what the app does and what it answers.
 * HttpGet answers with the fetched text or an empty string. ShowAlert reports the tapped button.
 * Launch calls start intents, and the implicit launch reports whether an app was found. The error
 * alert's Retry sets the page up again. The product history is sent as JSON, and
 * ReqProductConnectFromJS reconnects or, when a newer HTML version is known, offers the download.
 * Answers are read from the javascript: URLs PageShadow records.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import static stubs.PageShadow.call;
import static stubs.PageShadow.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._DownloadActivity;
import stubs.AppHost;
import stubs.PageShadow;

/** The page's calls through the bridge and the answers the page gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PageCallsTest {
    /**
     * The host name is never resolved: it is not in http.nonProxyHosts, so requests go through the
     * JVM proxy that AppHost.start points at the update server.
     */
    private static final String SERVER = "http://update.example/smartphone_app/html/";
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pageCallsReachTheAppAndAreAnswered() throws Throwable {
        WebViewActivity a = PageShadow.controlScreen(host);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());

        call(a.webView, "HttpGet", SERVER + "HttpGet.txt");
        // Each HttpGet answers once, so the count of answers, 1 here and 2 below, shows which
        // request has finished.
        host.waitFor("ResponceHttpGet", 10000, () -> count("javascript:ResponceHttpGet(") == 1);
        // The answer text is URL-encoded, so spaces arrive as %20.
        assertEquals(1, count("javascript:ResponceHttpGet(\"Stand-in%20text%20served"));
        call(a.webView, "HttpGet", SERVER + "Missing.txt");
        host.waitFor("ResponceHttpGet", 10000, () -> count("javascript:ResponceHttpGet(") == 2);
        // A file the server lacks gives an empty string rather than an error alert.
        assertEquals(1, count("javascript:ResponceHttpGet(\"\")"));

        // Title, message and button labels are packed into one query-like string and URL-encoded
        // as a whole.
        call(a.webView, "ShowAlert", Uri.encode("t=Title&m=Message&n=2&a=Yes&b=No"));
        host.waitForDialog(5000);
        host.click("No");
        // Tapping No, the b button, gives the page the index 1.
        assertEquals(1, count("javascript:SelectAlertButton(1)"));

        call(a.webView, "LaunchOtherApp", "com.example.other", "com.example.other.Main");
        // getNextStartedActivity removes the intent it returns, so each check reads the intent of
        // the call just made.
        assertEquals("com.example.other.Main", app.getNextStartedActivity().getComponent().getClassName());
        call(a.webView, "LaunchWebBrowser", "http://example.com/");
        assertEquals(Uri.parse("http://example.com/"), app.getNextStartedActivity().getData());
        call(a.webView, "LaunchSetting", "android.settings.WIFI_SETTINGS");
        assertEquals("android.settings.WIFI_SETTINGS", app.getNextStartedActivity().getAction());

        String other = "appName=Other&action=android.intent.action.VIEW&uri=other://home";
        call(a.webView, "LaunchOtherApp_implicit", other);
        // No activity resolves the VIEW intent yet, so nothing is started.
        assertNull(app.getNextStartedActivity());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Home";
        // Registers an activity for that exact VIEW intent, so the second call resolves it and
        // starts Home.
        Shadows.shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("other://home")), info);
        call(a.webView, "LaunchOtherApp_implicit", other);
        assertEquals("com.example.other.Home", app.getNextStartedActivity().getComponent().getClassName());
        host.step();
        assertEquals(1, count("javascript:NotifyAppInstalled('appName=Other&result=false')"));
        // One answer for each call: false from the first, true from the second, both there after
        // the step.
        assertEquals(1, count("javascript:NotifyAppInstalled('appName=Other&result=true')"));

        // FailGetBasicInformation alert; Retry loads the control page again
        call(a.webView, "NotifyErrorOccurred", "FailGetBasicInformation");
        host.waitForDialog(5000);
        assertNotNull(host.screen(), AppHost.find(host.dialog().getWindow().getDecorView(), "Select Product"));
        host.click("Retry");
        // Retry loads the page again, so the set-up's JumpEachHomeScreen count goes from 1 to 2.
        host.waitFor("the page set up again", 5000, () -> count("javascript:JumpEachHomeScreen()") == 2);

        call(a.webView, "ReqProductListHistoryFromJS");
        host.step();
        // One entry for the single category, with connectingFlag true for the device now
        // connected.
        assertEquals(PageShadow.urls.toString(), 1, count("javascript:NotifyProductList('[{\"categoryId\":\"0\",\"friendlyName\":\"Living Room\","
                + "\"categoryName\":\"AV Receiver\",\"connectingFlag\":true}]')"));

        // the listed category connects again and the page is set up anew; with a newer HTML the download is offered
        call(a.webView, "ReqProductConnectFromJS", "0");
        // The reconnect sets the page up again, making the count 3.
        host.waitFor("the page set up again", 20000, () -> count("javascript:JumpEachHomeScreen()") == 3);
        DeviceCategoryStatus avr = MemoryController.getInstance().findCategoryStatus(0);
        // A newVersion above curVersion makes the next connect offer the download instead of
        // setting the page up.
        avr.newVersion = avr.curVersion + 1;
        call(a.webView, "ReqProductConnectFromJS", "0");
        host.waitForDialog(5000);
        // The index the next opened activity will take, so Download must open _DownloadActivity
        // there.
        int opened = host.opened.size();
        host.click("Download");
        assertEquals(_DownloadActivity.class, host.opened.get(opened));
    }
}
