/*
 * Brings the app to the control screen, then swaps in a second UpdateServer that serves an edited
 * copy of the base XML. It moves the last base-XML download date back a day and cycles the top
 * activity through pause, stop, restart and resume. The first round raises the data and HTML
 * versions, so the offered download finds no zips, and the test walks Retry, Cancel and Use
 * Current Version. The second round renumbers category 0 to 1, so the selected category disappears
 * and the app resets its settings.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._DownloadActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;
import stubs.UpdateServer;

/** A newer base XML found on coming to the foreground is offered and applied. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpTest {
    private static final String XML = "smartphone_app/common/controlapp/ControlApp_BasicInfo.xml";
    private final AppHost host = new AppHost();
    /**
     * The current edited server; each serveNewer call replaces it, and tearDown stops it.
     */
    private UpdateServer newer;

    @After
    public void tearDown() {
        host.stop();
        if (newer != null) newer.stop();
    }

    /** Serves the stand-in's base XML with the given edits (and no HTML zips), a day later. */
    private void serveNewer(String... edits) throws Exception {
        // Reads the data file relative to the working directory, so the test must run from the
        // project root.
        String xml = new String(Files.readAllBytes(Path.of("stubs/data/update", XML)), "UTF-8");
        // Edits come in pairs, text to find and then its replacement, applied in order to every
        // occurrence; the count must be even.
        for (int i = 0; i < edits.length; i += 2) xml = xml.replace(edits[i], edits[i + 1]);
        Path root = Files.createTempDirectory("update");
        // Only the XML is written, so every zip the app asks this server for is missing.
        Files.createDirectories(root.resolve(XML).getParent());
        Files.write(root.resolve(XML), xml.getBytes("UTF-8"));
        if (newer != null) newer.stop();
        newer = new UpdateServer(root.toFile());
        newer.start();
        System.setProperty("http.proxyPort", String.valueOf(newer.port()));
        // Moves the last base-XML download back one day in milliseconds before the foreground
        // check runs, so that check does not see a download from today.
        MemoryController.getInstance().baseXmlDownloadDate -= 86400000L;
        // The app goes to the background and comes back.
        ActivityController<?> top = host.stack.get(host.stack.size() - 1);
        // The last entry in host.stack is the foreground activity; stopping and restarting it runs
        // the app's return to the foreground.
        top.pause().stop();
        top.restart().resume();
    }

    @Test
    public void newerBaseXmlIsOfferedAndApplied() throws Exception {
        host.start();
        host.toControl();

        serveNewer("<DataVersion>1<", "<DataVersion>2<", "<BaseHtmlVersion>1<", "<BaseHtmlVersion>2<",
                "<DeviceHtmlVersion>1<", "<DeviceHtmlVersion>2<");
        host.waitForDialog(30000);
        assertTrue(host.screen().contains("New Version Available"));
        host.click("Download");
        host.waitForScreen(_DownloadActivity.class, 10000);
        MemoryController memory = MemoryController.getInstance();
        // Both new versions are in memory as soon as Download is chosen, before any zip arrives.
        assertEquals(2, memory.baseXmlVersion);
        assertEquals(2, memory.baseInfo.baseHtml.version);

        // The new zips are missing: retry / use current version / cancel.
        host.waitForDialog(30000);
        host.click("Retry");
        host.waitForDialog(30000);
        // Two requests for avr.zip: the first attempt and the one Retry made.
        assertEquals(2, newer.requests.stream().filter("/smartphone_app/html/avr.zip"::equals).count());
        host.click("Cancel");
        host.waitForScreen(_SettingActivity.class, 10000);
        host.click("Back");
        host.waitForDialog(10000);
        host.click("Download");
        host.waitForScreen(_DownloadActivity.class, 10000);
        host.waitForDialog(30000);
        host.click("Use Current Version");
        host.waitForScreen(_WebViewActivity.class, 10000);
        // Use Current Version leaves HTML version 1 and the installed files in place.
        assertEquals(1, memory.htmlVersion);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "HTML/avr/Home.html").isFile());

        // The selected category (number 0) is gone from the next base XML.
        serveNewer("<DataVersion>1<", "<DataVersion>3<", "number=\"0\"", "number=\"1\"");
        // At this point, before the reset dialog, the saved preference still holds the version 2
        // XML.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("BASE_XML", Context.MODE_PRIVATE)
                .getString("BASE_XML_FILE", "");
        assertTrue(saved.contains("<DataVersion>2<"));
        host.waitForDialog(30000);
        assertTrue(host.screen().contains("Settings Reset"));
        host.click("OK");
        host.waitForScreen(_SettingActivity.class, 10000);
        // After OK, version 3 and its renumbered category are in memory.
        assertEquals(3, memory.baseXmlVersion);
        assertTrue(memory.baseXmlFile.contains("number=\"1\""));
    }
}
