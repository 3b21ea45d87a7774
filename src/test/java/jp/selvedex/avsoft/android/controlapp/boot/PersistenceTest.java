/*
 * Round-trip test of saved settings. A connect followed by leaving the app must write them, and a
 * second launch must restore the region, category, last-memory device and versions into
 * MemoryController and connect without a search.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.webview.JSInterface;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._BootActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;

/**
 * With the HTML installed the detect dialog offers Connect, which opens the
 * control screen. Leaving the app (the page's Home) puts it in the background, which saves the
 * settings; the next start restores them and connects the saved device without a search.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void connectThenLeaveSavesAndNextStartRestores() throws Exception {
        host.start();
        // HTML is installed but no last-memory device is saved, so the first launch has to search
        // and the detect dialog offers Connect rather than Download.
        StoredState.save(null);
        host.launch();
        host.waitForDialog(30000);
        host.click("Connect");
        _WebViewActivity control = host.waitForScreen(_WebViewActivity.class, 30000);

        WebView page = (WebView) control.findViewById(R.id.webViewWebView);
        ((JSInterface) Shadows.shadowOf(page).getJavascriptInterface("android")).ChangeScreen("Home");
        // Leaving is finished once no screen is on top and MemoryController is no longer
        // initialized; only after that can the next launch show what was saved.
        host.waitFor("the app to release its memory", 10000,
                () -> host.top() == null && !MemoryController.getInstance().initialized);

        // Clears the screen history so the assertion below sees only the second launch.
        host.opened.clear();
        host.launch();
        host.waitForScreen(_WebViewActivity.class, 30000);
        assertEquals(List.of(_BootActivity.class, _WebViewActivity.class), host.opened);
        MemoryController m = MemoryController.getInstance();
        // Category 0 is the one StoredState and the connect above used, so the restored
        // last-memory device sits on it.
        DeviceCategoryStatus avr = m.findCategoryStatus(0);
        assertEquals("Other", m.selectedRegion);
        assertEquals(0, m.savedCategory);
        assertEquals(host.device.modelName, avr.lastMemoryDevice.modelName);
        // htmlVersion and curVersion equal to 1 show that the installed HTML versions were saved
        // and read back.
        assertEquals(1, m.htmlVersion);
        assertEquals(1, avr.curVersion);
    }
}
