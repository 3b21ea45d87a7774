/*
 * Parses the base XML file kept with the tests through XmlBaseInfo and checks the servers, the
 * base HTML entry and category 0. It then round-trips MemoryController settings through saveFlash
 * and loadFlash. The second test fills the singleton, saves and calls release, then reads back
 * only through the controller getInstance returns next, so loading alone must restore each value.
 * Finally it resets everything and saves and loads once more, showing that the reset state also
 * persists. FileManager is initialised with the Robolectric application before any save.
 */
package jp.selvedex.avsoft.android.controlapp.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.DeviceCategoryInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;

/** The update server's base XML as the app parses it, and the settings saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class BaseXmlMemoryTest {
    /**
     * Relative to the working directory and package-visible, so other tests in this package can
     * read the same file.
     */
    static final Path BASE_XML = Path.of("stubs/data/update/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml");

    @Test
    public void parsesServersCategoriesVersionsAndCodes() throws Exception {
        XmlBaseInfo info = new XmlBaseInfo();
        // parse fills the passed info and returns the data version, which the second test stores
        // as baseXmlVersion; it is 1 for this file.
        assertEquals(1, XmlBaseInfo.parse(Files.readAllBytes(BASE_XML), info));
        // getServer is asked for both "other" and "Other" and finds the same entry both times, so
        // the region lookup ignores case.
        assertEquals("http://update.example/smartphone_app/html/", info.getServer("other").serverPath);
        assertEquals("Local stand-in", info.getServer("Other").getLocalizedString("French"));
        assertEquals(1, info.baseHtml.version);
        assertEquals("basic.zip", info.baseHtml.name);
        assertEquals("basic/notice.txt", info.baseHtml.path);
        DeviceCategoryInfo avr = info.getDeviceCategory(0);
        assertEquals("BB", avr.categoryIds.get(0));
        assertEquals(1, avr.newVersion);
        assertEquals("avr", avr.htmlDirectoryName);
        assertArrayEquals(new byte[] {0x0D}, avr.sndCode);
        assertArrayEquals(new byte[] {0x0D}, avr.rcvCode);
        assertEquals("DEMO-AVR", avr.lastMemoryDevice.modelName);
        assertEquals(8102, avr.lastMemoryDevice.portNumber);
    }

    @Test
    public void saveThenLoadRestoresSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileManager.getInstance().init(context);
        MemoryController m = MemoryController.getInstance();
        m.baseXmlFile = Files.readString(BASE_XML);
        m.baseInfo = new XmlBaseInfo();
        m.baseXmlVersion = XmlBaseInfo.parse(Files.readAllBytes(BASE_XML), m.baseInfo);
        // Called before setSelectedCategory, because findCategoryStatus(0) below needs a status
        // for category 0 to exist after this call.
        m.reconcileCategories();
        m.htmlVersion = 1;
        m.selectedRegion = "Other";
        m.setSelectedCategory(0);
        DeviceCategoryStatus dc = m.findCategoryStatus(0);
        // The status object is changed in place, so these edits reach the controller that
        // saveFlash writes out.
        dc.curVersion = 1;
        dc.ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_MANUAL;
        dc.manualIpDevice = device("AVR-STANDIN", "127.0.0.1", 8102);
        dc.lastMemoryDevice = device("AVR-OLD", "127.0.0.1", 8103);
        m.saveFlash(context);
        // From here on, the test reads only through r, so the checks cover what loadFlash restores
        // and nothing left in m.
        m.release();

        MemoryController r = MemoryController.getInstance();
        r.loadFlash(context);
        assertEquals(1, r.baseXmlVersion);
        assertEquals("Other", r.selectedRegion);
        assertEquals(0, r.selectedCategory);
        assertEquals(1, r.htmlVersion);
        DeviceCategoryStatus rc = r.findCategoryStatus(0);
        assertEquals(Common.eSettingIpAddress.IP_ADDRESS_MANUAL, rc.ipAddressSetting);
        assertEquals(1, rc.curVersion);
        assertEquals("AVR-STANDIN", rc.manualIpDevice.modelName);
        // The MAC address and the port come back as well as the model name, so the whole device
        // record is saved.
        assertEquals("00:11:22:33:44:AA", rc.manualIpDevice.macAddress);
        assertEquals(8102, rc.manualIpDevice.portNumber);
        assertEquals(8103, rc.lastMemoryDevice.portNumber);
        // The restored manual device also counts as a known device of category 0.
        assertTrue(r.containsDevice(0, rc.manualIpDevice));

        // Reset all, then the save that follows it
        r.resetAll();
        r.saveFlash(context);
        r.loadFlash(context);
        // -1 and an empty status list after the reload show that the reset state itself was saved,
        // not only cleared in memory.
        assertEquals(-1, r.baseXmlVersion);
        assertTrue(r.categoryStatuses.isEmpty());
    }

    /**
     * Builds a device with every string field set, plus the given model, address and port, and
     * returns a copy of it.
     */
    private static TargetDeviceInfo device(String model, String ip, int port) {
        TargetDeviceInfo d = new TargetDeviceInfo();
        d.modelName = model;
        d.ipAddress = ip;
        d.portNumber = port;
        d.macAddress = "00:11:22:33:44:AA";
        d.deviceId = "bb";
        d.friendlyName = "Living Room";
        return d.copy(); // the app stores copies, which have no null strings
    }
}
