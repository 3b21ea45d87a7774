/*
 * Walks the settings menu and its Back behaviour. Each menu screen opens and returns to the menu.
 * Back from the menu before any HTML is installed shows the first-download dialog, whose Download
 * passes through _DownloadActivity to the control screen. Once the HTML is installed, Back from
 * Settings returns to that same control activity.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity.*;
import stubs.AppHost;

/** The settings menu opens its screens; back offers the first download, later returns to control. */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Each screen must come back to the menu on Back; the next openAndBack clicks a menu button
     * and relies on that.
     */
    private void openAndBack(String button, Class<? extends Activity> screen) {
        host.click(button);
        host.waitForScreen(screen, 5000);
        host.click("Back");
        host.waitForScreen(_SettingActivity.class, 5000);
    }

    @Test
    public void menuOpensScreensAndBackOffersDownloadThenReturnsToControl() throws Exception {
        host.start();
        host.launch();
        host.waitForDialog(20000);
        host.click("Cancel"); // settings, with the product list of the one category on top
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        host.click("Back");
        host.waitForScreen(_SettingActivity.class, 5000);
        openAndBack("Select Product", _SettingSelectProductActivity.class);
        openAndBack("Select Region", _SettingSelectRegionActivity.class);
        openAndBack("Version Information", _SettingVersionInfoActivity.class);

        host.click("Back"); // no HTML yet: the first-download dialog
        assertNotNull(host.screen(), AppHost.find(host.waitForDialog(5000).getWindow().getDecorView(), "Download Required"));
        host.click("Download");
        _WebViewActivity control = host.waitForScreen(_WebViewActivity.class, 30000);
        // opened records every activity started, so it shows that the download screen ran even
        // though it is already gone by now.
        assertTrue(host.opened.contains(_DownloadActivity.class));

        Flows.toSettings(host);
        host.click("Back"); // HTML installed: back to the control screen
        // Compares instances: Back must return to the control activity that already exists, not to
        // a new one.
        assertEquals(control, host.waitForScreen(_WebViewActivity.class, 5000));
    }
}
