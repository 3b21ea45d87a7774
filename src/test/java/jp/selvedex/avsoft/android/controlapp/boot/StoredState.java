/*
 * Writes the saved state that the boot tests start from, through the app's own MemoryController.
 * It copies the HTML tree into the files directory, parses the served base XML into the singleton
 * and marks the HTML as installed. It optionally records a device as category 0's last-memory
 * device, then saves and releases the singleton.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;
import stubs.AvDevice;

/**
 * What an earlier run left behind, written by the app's own MemoryController.saveFlash: the
 * stand-in's base XML downloaded now, its HTML installed and, if given, the device as the
 * category's last-memory device.
 */
final class StoredState {
    /**
     * A null device saves everything but the last-memory device and savedCategory; tests use that
     * to force a search or a handover.
     */
    static void save(AvDevice device) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Relative path, resolved against the working directory the tests run in.
        Path update = Path.of("stubs/data/update/smartphone_app");
        try (Stream<Path> files = Files.walk(update.resolve("html"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Maps each walked path to the same relative path under files/HTML; for example
                // html/basic/js/Version.js goes to files/HTML/basic/js/Version.js.
                Path to = app.getFilesDir().toPath().resolve("HTML").resolve(update.resolve("html").relativize(p).toString());
                // Files.walk visits a directory before its contents, so each directory is created
                // before any file is copied into it. Files.copy with no options throws if the
                // target exists, so the files directory must not already hold these files.
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        MemoryController m = MemoryController.getInstance();
        m.baseXmlFile = Files.readString(update.resolve("common/controlapp/ControlApp_BasicInfo.xml"));
        m.baseInfo = new XmlBaseInfo();
        // parse fills baseInfo from the bytes and returns the version, which goes to
        // baseXmlVersion.
        m.baseXmlVersion = XmlBaseInfo.parse(m.baseXmlFile.getBytes(UTF_8), m.baseInfo);
        m.baseXmlDownloadDate = System.currentTimeMillis();
        // Called after baseInfo is parsed and before categoryStatuses.get(0) below, which reads
        // the category list.
        m.reconcileCategories();
        // Saving the base XML's HTML version as htmlVersion marks that HTML as the installed one.
        m.htmlVersion = m.baseInfo.baseHtml.version;
        m.selectedRegion = "Other";
        DeviceCategoryStatus avr = m.categoryStatuses.get(0);
        // Setting curVersion to newVersion marks category 0's HTML as current, so boot sees
        // nothing to download.
        avr.curVersion = avr.newVersion;
        if (device != null) {
            TargetDeviceInfo d = new TargetDeviceInfo();
            d.modelName = device.modelName;
            d.friendlyName = device.friendlyName;
            d.ipAddress = device.host;
            d.portNumber = device.tcpPort;
            // Both the MAC address and the device ID are cut out of the UDN after its uuid prefix
            // is stripped.
            d.macAddress = TargetDeviceInfo.extractMacFromUuid(TargetDeviceInfo.stripUuidPrefix(device.udn));
            d.deviceId = TargetDeviceInfo.extractUuidPart16(TargetDeviceInfo.stripUuidPrefix(device.udn));
            avr.lastMemoryDevice = d.copy(); // a copy, as refreshLastMemory stores it
            // savedCategory takes the category's own number, so boot picks this category at start.
            m.savedCategory = avr.categoryNumber;
        }
        // saveFlash runs before release, so what it writes comes from the fields set above.
        m.saveFlash(app);
        m.release();
    }
}
