/*
 * Drives DownLoadDescription against the AppHost server on the loopback address. Each result
 * callback goes into a blocking queue as a model name, or "none" for a null result, and the tests
 * poll that queue with timeouts. The first test has the callback cancel the download before it
 * records, then sends the same request again, so a cancel that arrives straight after a result
 * must not stop the next request. The second test turns Wi-Fi off first and expects exactly one
 * null result and nothing after it. tearDown destroys the download and stops the host, so every
 * test must assign download.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import stubs.AppHost;

/** The description download after each (re)connect: a cancel that comes right after its result, as leaving does. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadDescriptionTest {
    private final AppHost host = new AppHost();
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private DownLoadDescription download;

    /**
     * Callback for the first test, found by reflection through getMethod. It cancels before adding
     * to the queue, so the cancel reaches the download while the download is still handing out
     * this result.
     */
    public void result(TargetDeviceInfo info) {
        download.cancel();
        results.add(info == null ? "none" : info.modelName);
    }

    @After
    public void tearDown() {
        download.destroy();
        host.stop();
    }

    @Test
    public void aCancelRightAfterTheResultLeavesTheNextRequestWorking() throws Exception {
        host.start();
        Common.getInstance().setWifiManager((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        download = new DownLoadDescription(); // asked at once, before its worker may have made its handler
        for (int i = 0; i < 2; i++) {
            // The callback is set again on each pass, before startDownLoad. If a pass times out,
            // poll returns null and the message names that request number.
            download.setCallback(this, getClass().getMethod("result", TargetDeviceInfo.class));
            download.startDownLoad("127.0.0.1:52323", new ArrayList<>(List.of("/description.xml")));
            assertEquals("request " + i, "AVR-STANDIN", results.poll(20, SECONDS));
            Thread.sleep(500); // the worker's wait loop wakes every 200 ms and sees the cancel
        }
    }

    /**
     * Records without cancelling, so any second callback would show up as an extra queue entry.
     */
    public void each(TargetDeviceInfo info) {
        results.add(info == null ? "none" : info.modelName);
    }

    @Test
    public void wifiOffGivesOneNullResultAndNoDownload() throws Exception {
        host.start();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        Common.getInstance().setWifiManager(wifi);
        download = new DownLoadDescription();
        download.setCallback(this, getClass().getMethod("each", TargetDeviceInfo.class));
        download.startDownLoad("127.0.0.1:52323", new ArrayList<>(List.of("/description.xml")));
        // One second is allowed for the null result, then three quiet seconds show that no later
        // download result follows it.
        assertEquals("none", results.poll(1, SECONDS));
        assertNull(results.poll(3, SECONDS));
    }
}
