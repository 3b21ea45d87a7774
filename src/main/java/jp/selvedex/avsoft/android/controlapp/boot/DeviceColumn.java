/*
 * Turns the current row of a Cursor into a TargetDeviceInfo. Each constant holds one column name
 * and reads that column by name. A null cursor or a missing column gives null or the caller's
 * default, so a row with missing columns still produces a device. toTargetDeviceInfo strips the
 * UDN once and derives the MAC, device ID and description from it. allColumnNames offers the same
 * names as one array.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import android.database.Cursor;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

/**
 * Columns of the handed-over device row. Values are read by column name, so the projection order
 * has no effect.
 */
class DeviceColumn {
    static final DeviceColumn modelNameColumn = new DeviceColumn(
            "COL_MODELNAME");
    static final DeviceColumn manufactureColumn = new DeviceColumn(
            "COL_MANUFACTURE");
    static final DeviceColumn friendlyNameColumn = new DeviceColumn(
            "COL_FRIENDLYNAME");
    static final DeviceColumn presentationUrlColumn = new DeviceColumn(
            "COL_PRESENTATIONURL");
    static final DeviceColumn ipAddressColumn = new DeviceColumn(
            "COL_IPADDRESS");
    static final DeviceColumn ipRemoteReadyColumn = new DeviceColumn(
            "COL_IPREMOTE_READY");
    static final DeviceColumn ipRemotePortColumn = new DeviceColumn(
            "COL_IPREMOTE_PORT");
    static final DeviceColumn udnColumn = new DeviceColumn(
            "COL_UDN");
    /**
     * A column added as a constant must be added here as well. Otherwise a projection built from
     * this array leaves it out, and its reads fall back to null or the default.
     */
    static final String[] allColumnNames = new String[] {
            modelNameColumn.columnName, manufactureColumn.columnName,
            friendlyNameColumn.columnName, presentationUrlColumn.columnName,
            ipAddressColumn.columnName, ipRemoteReadyColumn.columnName,
            ipRemotePortColumn.columnName, udnColumn.columnName
    };
    final String columnName;

    /**
     * Private, so the eight constants above are the only instances and each column name exists
     * once.
     */
    private DeviceColumn(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Returns null for a null cursor or a column absent from the result.
     */
    private String getStringColumn(Cursor cursor) {
        String ret = null;
        if (cursor != null) {
            int index = cursor.getColumnIndex(columnName);
            // getColumnIndex gives -1 for a name the result lacks, so the range check turns an
            // absent column into the null result instead of a failed read.
            if (index >= 0 && index < cursor.getColumnCount()) {
                ret = cursor.getString(index);
            }
        }
        return ret;
    }

    /**
     * Returns defaultValue for a null cursor or an absent column.
     */
    private int getIntColumn(Cursor cursor, int defaultValue) {
        if (cursor != null) {
            int index = cursor.getColumnIndex(columnName);
            if (index >= 0 && index < cursor.getColumnCount()) {
                // The parameter doubles as the result: a present column overwrites it, and an
                // absent one returns it unchanged.
                defaultValue = cursor.getInt(index);
            }
        }
        return defaultValue;
    }

    /**
     * Builds the device from the cursor's current row. MAC, id and description are all taken from
     * the UDN with its prefix stripped.
     */
    static TargetDeviceInfo toTargetDeviceInfo(Cursor cursor) {
        String uuid = TargetDeviceInfo
                .stripUuidPrefix(udnColumn.getStringColumn(cursor));
        // Fields are filled one by one from independent reads, so one missing column never stops
        // the others from being set.
        TargetDeviceInfo device = new TargetDeviceInfo();
        device.modelName = modelNameColumn.getStringColumn(cursor);
        device.ipAddress = ipAddressColumn.getStringColumn(cursor);
        device.macAddress = TargetDeviceInfo.extractMacFromUuid(uuid);
        device.deviceId = TargetDeviceInfo.extractUuidPart16(uuid);
        device.location = manufactureColumn.getStringColumn(cursor);
        device.friendlyName = friendlyNameColumn.getStringColumn(cursor);
        // 8102 is used when the port column is missing.
        device.portNumber = ipRemotePortColumn.getIntColumn(cursor, 8102);
        // Defaults to 0, which readTargetDeviceFromProvider treats as no device.
        device.serviceVersion = ipRemoteReadyColumn.getIntColumn(cursor, 0);
        device.presentationUrl = presentationUrlColumn
                .getStringColumn(cursor);
        device.description = TargetDeviceInfo.extractUuidPart22(uuid);
        return device;
    }
}
