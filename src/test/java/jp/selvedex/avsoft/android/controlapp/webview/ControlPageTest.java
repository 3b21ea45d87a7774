/*
 * Opens the control screen through PageShadow, which records the URLs the WebView loads and lets
 * the test call the bridge as the page would. First it checks the page's set-up calls: device
 * address, MAC, model, language, target device and the jump to the home screen. Commands sent from
 * the page must reach the device, and replies must come back only for registered prefixes. With
 * the device stopped, repeated commands must end in the network-error alert offering Demo Mode.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import static stubs.PageShadow.call;
import static stubs.PageShadow.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AppHost;
import stubs.PageShadow;

/** Control page set-up, the command round trip from the page, the network alert when the device is gone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class ControlPageTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pageGetsDeviceAndCarriesCommands() throws Throwable {
        WebViewActivity a = PageShadow.controlScreen(host);
        // The first load is the basic package's index page.
        assertTrue(PageShadow.urls.get(0), PageShadow.urls.get(0).endsWith("/HTML/basic/Index.html"));
        for (String s : new String[] {"SetIpAddress('127.0.0.1')", "SetMacAddress('00:11:22:33:44:AA')",
                "SetModelName('AVR-STANDIN')", "SetLanguage('en_US')", "SetTargetDevice('avr')", "JumpEachHomeScreen()"}) {
            // Exactly once: a second set-up of the page would make a count of 2.
            assertEquals(s + PageShadow.urls, 1, count("javascript:" + s));
        }

        // The device gets each command; only replies with a registered prefix reach the page
        call(a.webView, "RegistReceiveCommand", "?P&VOL");
        call(a.webView, "SendCommandOnWeb", "MUTE");
        // The page sends "?" URL-encoded; the device records it decoded as "?P", and the reply
        // reaches the page still encoded.
        call(a.webView, "SendCommandOnWeb", "%3FP");
        host.waitFor("ReceiveCommand", 10000, () -> count("javascript:ReceiveCommand(") > 0);
        // The device records the commands in the order they were sent.
        assertEquals("[MUTE, ?P]", host.device.commands.toString());
        assertEquals(1, count("javascript:ReceiveCommand(\"%3FP\")"));
        // "MUTE" matches no registered prefix, so no reply for it reaches the page.
        assertEquals(0, count("javascript:ReceiveCommand(\"MUTE"));

        // With the device gone a command ends in the network-error alert. A write right after the
        // device closes may still succeed, so the user taps again about once a second while no alert shows.
        host.device.stop();
        // Up to 600 rounds of a step plus 50 ms, about 30 seconds; every 20th round, about once a
        // second, sends another command, and the loop ends as soon as a dialog shows.
        for (int i = 0; i < 600 && host.dialog() == null; i++) {
            if (i % 20 == 0) call(a.webView, "SendCommandOnWeb", "VOL");
            host.step();
            Thread.sleep(50);
        }
        // Fails with the timeout message if the loop ended without any dialog.
        host.waitForDialog(1000);
        assertNotNull(host.screen(), AppHost.find(host.dialog().getWindow().getDecorView(), "Network Error"));
        assertNotNull(host.screen(), AppHost.find(host.dialog().getWindow().getDecorView(), "Demo Mode"));
    }
}
