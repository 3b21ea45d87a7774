package jp.selvedex.avsoft.android.b;

import java.util.ArrayList;

import org.cybergarage.d.f_2;
import org.cybergarage.d.g;

public final class AvDeviceFinder extends org.cybergarage.d.e.a.a.a {

    /**
     * Returns the second ':' token of the UDN, e.g. "uuid:abc" gives "abc". With no colon it
     * returns the whole string, and null when the UDN is null.
     */
    private static String extractId(f_2 dev) {

        String udn = dev.n();

        if (udn == null) {
            return null;
        }

        String[] tokens = udn.split(":");

        return tokens.length > 1 ? tokens[1] : tokens[0];
    }

    private static boolean hasModelCode(String serial, String modelCode) {

        // The serial must be 36 characters (UUID form 8-4-4-4-12). The code is the two chars at
        // index 16-17, the end of the third group.
        return (serial.length() == 36 && modelCode.length() == 2 && serial.substring(16, 18).equalsIgnoreCase(modelCode));
    }

    private static boolean isRemoteReady(f_2 dev) {

        String flag = dev.b().g("av:X_ipRemoteReady");

        // Only "1", in any case, counts as ready.
        return flag != null && flag != "" && flag.equalsIgnoreCase("1");
    }

    private static AvDevice buildDevice (f_2 dev) {

        AvDevice info = new AvDevice();

        // UDN
        info.udn = dev.k();

        // IPアドレス
        String location = dev.f();
        int token = location.indexOf("://");
        info.host = token != -1 ? location.substring(token + 3).split(":")[0] : "";

        // ポート
        info.port = dev.j();

        // Serial
        info.serial = extractId(dev);

        // ModelName
        info.modelName = dev.m();

        // ManufacturerName
        info.manufacturer = dev.l();

        // MacAddress
        String serial = info.serial;
        // The last 12 chars become a MAC, e.g. "0009b0123456" gives "00:09:B0:12:34:56". Colons go
        // in at 2, 5, 8, 11 and 14, each counted after the previous insert.
        if (serial.length() == 36) {
            StringBuffer strBuff = new StringBuffer(serial.substring(24));
            for (int i = 0; i < 5; i++) {
                strBuff.insert(i * 3 + 2, ":");
            }
            info.macAddress = strBuff.toString().toUpperCase();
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

            String tcpPort = dev.b().g("av:X_ipRemoteTcpPort");
            // Defaults to 8102 when the attribute is missing. A non-numeric value throws
            // NumberFormatException. When not ready, both ports are left as AvDevice sets them.
            info.tcpPort = Integer.valueOf(tcpPort == null || tcpPort == "" ? "8102" : tcpPort);

            String binPort = dev.b().g("av:X_ipRemoteBinTcpPort");
            // Defaults to 8104 when the attribute is missing.
            info.binaryPort = Integer.valueOf(binPort == null || binPort == "" ? "8104" : binPort);
        }

        return info;
    }

    public final ArrayList searchDevices() {

        // Filtering applies only to a two-character code such as "BB". Any other length keeps
        // every ready device.
        final String filter = "";

        ArrayList deviceList = new ArrayList();

        g list = b();
        for (int i = 0; i < list.a(); i++) {
            f_2 dev = list.a(i);

            // UDN
            String udn = extractId(dev);

            // ポート
            String udp = dev.j();
            // A device is listed only with a non-empty id and port and a ready flag of "1".
            if (udn.length() > 0 && udp.length() > 0 && isRemoteReady(dev)) {

                // 機器フィルタリング
                if (filter.length() == 2) {

                    if (hasModelCode(udn, filter)) {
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
