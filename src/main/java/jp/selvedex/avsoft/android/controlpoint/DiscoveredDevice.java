/*
 * Plain holder, with no behaviour, for the fields of one discovered device. The port is kept both
 * as text and as an int, next to a separate binaryPort and the identity strings.
 */
package jp.selvedex.avsoft.android.controlpoint;

/**
 * One device found by the UPnP search (AvDeviceFinder.searchDevices). ThreadCommunication reads
 * it into the categories' found-device lists.
 */
public class DiscoveredDevice {
    public String udn;
    public String ipAddress;
    public String port;
    public String serial;
    public String modelName;
    public String manufacturer;
    public String macAddress;
    public String friendlyName;
    public String kind;
    public int portNumber;
    public int binaryPort;
}
