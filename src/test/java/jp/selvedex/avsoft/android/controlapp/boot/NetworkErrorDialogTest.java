/*
 * Boot test with no device present. It checks every button of the network-error dialog, then that
 * Retry after the device starts finds it by search. Cancel on the resulting detect dialog must
 * lead into settings.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import stubs.AppHost;

/**
 * Without a device: the network-error dialog offers select product / demo mode / retry.
 * Retry searches again (now finding the device); Cancel on the detect dialog opens settings.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorDialogTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void noDeviceOffersRetryWhichFindsItThenCancelOpensSettings() throws Exception {
        host.start();
        host.device.stop();
        host.launch();
        // waitForDialog returns the shown dialog, and its decor view is searched for each button
        // text below.
        View dialog = host.waitForDialog(30000).getWindow().getDecorView();
        for (String text : new String[] {"Network Error", "Select Product", "Demo Mode", "Retry"}) {
            assertNotNull(text, AppHost.find(dialog, text));
        }

        // The device starts only after the dialog is up, so the first search failed and the search
        // started by Retry is the one that can find it.
        host.device.start();
        host.click("Retry");
        host.waitFor("the detect dialog", 30000, () -> host.dialog() != null
                && AppHost.find(host.dialog().getWindow().getDecorView(), "Download") != null);
        // The detect dialog must name the found device's model.
        assertTrue(host.screen(), host.screen().contains(host.device.modelName));

        // Cancel declines the Download offer; the product selection screen, reached through
        // settings, follows.
        host.click("Cancel");
        host.waitForScreen(_SettingSelectProductActivity.class, 10000);
        assertTrue(host.opened.contains(_SettingActivity.class));
    }
}
