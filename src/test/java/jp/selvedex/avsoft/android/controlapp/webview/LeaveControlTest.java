/*
 * Checks the ways the page leaves or stays on the control screen. With one category,
 * ChangeScreen("SelectProducts") opens nothing. ChangeScreen("Settings") opens the menu, and the
 * back key there returns to the control screen, which tells the page of the state change. The back
 * key on the control screen is handed to the page as a Return button, and ChangeScreen("Home")
 * finishes the activity.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import static stubs.PageShadow.call;
import static stubs.PageShadow.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;
import stubs.PageShadow;

/** ChangeScreen and the back key: the page's ways off the control screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class LeaveControlTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pageLeavesTheControlScreen() throws Throwable {
        WebViewActivity a = PageShadow.controlScreen(host);
        // Taken before the call, so an equal size afterwards means no activity was started.
        int opened = host.opened.size();
        call(a.webView, "ChangeScreen", "SelectProducts");
        host.step();
        assertEquals("one category: no list to choose from", opened, host.opened.size());

        call(a.webView, "ChangeScreen", "Settings");
        host.waitForScreen(_SettingActivity.class, 5000);
        // Back from Settings must bring back the existing control activity.
        back(host.top());
        host.waitForScreen(_WebViewActivity.class, 5000);
        // The page is told once, with the argument '3', when the control screen comes back to the
        // front.
        assertEquals(1, count("javascript:NativeAppStateChange('3')"));

        back(a);
        host.step();
        // Back on the control screen stays there and is passed to the page as a tap on its Return
        // button.
        assertEquals(1, count("javascript:TapDeviceButton(\"Return\")"));
        call(a.webView, "ChangeScreen", "Home");
        host.step();
        // step destroys finished activities, so isDestroyed shows that ChangeScreen("Home")
        // finished the control screen.
        assertTrue(a.isDestroyed());
    }

    private void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Applies any finish or start the key caused before the caller checks.
        host.step();
    }
}
