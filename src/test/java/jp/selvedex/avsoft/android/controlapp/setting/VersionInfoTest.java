/*
 * Goes through a first start that installs the basic and avr HTML packages, then opens Version
 * Information from Settings. The version line must join the app's version and both packages'
 * versions. The Notice screen must show the app's notice text and, in a second view, the HTML
 * package's notice.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingVersionInfoActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingVersionNoticeActivity;
import stubs.AppHost;

/** Version info shows the app and installed HTML versions; Notice shows the app's and the package's notice. */
@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void versionInfoAndNoticeShowInstalledFiles() throws Exception {
        host.start();
        Flows.toControl(host); // installs basic/ and avr/, each with js Version.js holding "1.0.0"
        Flows.toSettings(host);
        host.click("Version Information");
        TextView version = host.waitForScreen(_SettingVersionInfoActivity.class, 5000).findViewById(R.id.TextViewSoftVersion);
        // The three versions are joined by hyphens in that order, so a changed Version.js in one
        // package changes only its own part.
        assertEquals("1.0.0-1.0.0-1.0.0", version.getText().toString()); // app, basic, avr

        host.click("Notice");
        _SettingVersionNoticeActivity notice = host.waitForScreen(_SettingVersionNoticeActivity.class, 5000);
        String app = ((TextView) notice.findViewById(R.id.settingVerNoticeTxt)).getText().toString();
        String html = ((TextView) notice.findViewById(R.id.settingVerNoticeTxt2)).getText().toString();
        // Only the start is checked, so the rest of the notice text may change without breaking
        // the test.
        assertTrue(app, app.startsWith("Notice\n\nThis application controls AV products"));
        // The package notice is shown after two newlines, which the check includes.
        assertTrue(html, html.startsWith("\n\nStand-in notice file of the HTML package"));
    }
}
