/*
 * UPnP control point that finds AV devices and turns each into a DiscoveredDevice. startSearch
 * sends a search. searchDevices then walks the devices the control point holds and keeps those
 * with a non-empty id, a non-empty interface address and the remote-ready flag set. For each kept
 * device, buildDevice fills in the host, serial, names, a MAC taken from the serial, a kind, and
 * the TCP ports.
 */
package jp.selvedex.avsoft.android.b;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;

import jp.selvedex.avsoft.android.controlpoint.DiscoveredDevice;

public final class AvDeviceFinder extends org.cybergarage.upnp.ControlPoint {

    private static String extractId(Device dev) {

        String udn = dev.getUDN();

        if (udn == null) {
            return null;
        }

        // This gives the second colon-separated field, so "uuid:abc" yields "abc"; a UDN with no
        // colon comes back whole.
        String[] tokens = udn.split(":");

        return tokens.length > 1 ? tokens[1] : tokens[0];
    }

    private static boolean hasModelCode(String serial, String modelCode) {

        // The model code sits at indexes 16 and 17 of a 36-character UUID string, the last two
        // digits of its third hyphen group, and is compared ignoring case.
        return (serial.length() == 36 && modelCode.length() == 2 && serial.substring(16, 18).equalsIgnoreCase(modelCode));
    }

    private static boolean isRemoteReady(Device dev) {

        String flag = dev.getDeviceNode().getNodeValue("av:X_ipRemoteReady");

        // Only the value "1" counts as ready; a missing attribute or any other value does not.
        return flag != null && !flag.isEmpty() && flag.equalsIgnoreCase("1");
    }

    private static DiscoveredDevice buildDevice (Device dev) {

        DiscoveredDevice info = new DiscoveredDevice();

        // UDN
        info.udn = dev.getUDN();

        // IPアドレス
        String location = dev.getLocation();
        int schemeEnd = location.indexOf("://");
        info.ipAddress = schemeEnd != -1 ? location.substring(schemeEnd + 3).split(":")[0] : "";

        // ポート
        info.port = dev.getInterfaceAddress();

        // Serial
        info.serial = extractId(dev);

        // ModelName
        info.modelName = dev.getModelName();

        // FriendlyName
        info.friendlyName = dev.getFriendlyName();

        // ManufacturerName
        info.manufacturer = dev.getManufacture();

        // MacAddress
        String serial = info.serial;
        if (serial.length() == 36) {
            // The last 12 characters get a colon before each later pair, at 2, 5, 8, 11 and 14,
            // counting earlier colons, so "aabbccddeeff" becomes "AA:BB:CC:DD:EE:FF".
            StringBuffer mac = new StringBuffer(serial.substring(24));
            for (int i = 0; i < 5; i++) {
                mac.insert(i * 3 + 2, ":");
            }
            info.macAddress = mac.toString().toUpperCase();
        }
        else {
            info.macAddress = "";
        }

        // Device Kind
        if (hasModelCode(info.serial, "BB")) {
            info.kind = "AVR";
        }
        else if (hasModelCode(info.serial, "BC")) {
            info.kind = "BDP";
        }
        else if (info.manufacturer.equalsIgnoreCase("Sony Corporation")) {
            info.kind = "BDP";
        }
        else {
            info.kind = "";
        }

        // TCPポート
        if (isRemoteReady(dev)) {

            String tcpPort = dev.getDeviceNode().getNodeValue("av:X_ipRemoteTcpPort");
            // Defaults to 8102 when the attribute is missing. A non-numeric value throws
            // NumberFormatException. When not ready, both ports are left as DiscoveredDevice sets them.
            info.portNumber = Integer.valueOf(tcpPort == null || tcpPort.isEmpty() ? "8102" : tcpPort);

            String binPort = dev.getDeviceNode().getNodeValue("av:X_ipRemoteBinTcpPort");
            info.binaryPort = Integer.valueOf(binPort == null || binPort.isEmpty() ? "8104" : binPort);
        }

        return info;
    }

    public final void startSearch() {
        search();
    }

    public final ArrayList searchDevices() {

        // A two-character filter keeps only serials carrying that model code; this empty one keeps
        // every device that passes the checks.
        final String filter = "";

        ArrayList deviceList = new ArrayList();

        DeviceList list = getDeviceList();
        for (int i = 0; i < list.size(); i++) {
            Device dev = list.getDevice(i);

            // UDN
            String serial = extractId(dev);

            // ポート
            String interfaceAddress = dev.getInterfaceAddress();
            if (serial.length() > 0 && interfaceAddress.length() > 0 && isRemoteReady(dev)) {

                // 機器フィルタリング
                if (filter.length() == 2) {

                    if (hasModelCode(serial, filter)) {
                        deviceList.add(buildDevice(dev));
                    }
                }

                // フィルタ無し
                else {
                    deviceList.add(buildDevice(dev));
                }
            }
        }
        return deviceList;
    }
}
