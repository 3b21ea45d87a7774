// Stand-in for the other app's content provider (authority jp.selvedex.avsoft.android.initnavi.provider,
// path target_device) that hands a device over to this app: one row with the columns
// DeviceColumn reads, from the static values a test sets; delete() clears them.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class HandoverProvider extends ContentProvider {
    public static final String AUTHORITY = "jp.selvedex.avsoft.android.initnavi.provider";
    static final String[] COLUMNS = {"COL_MODELNAME", "COL_MANUFACTURE", "COL_FRIENDLYNAME",
            "COL_PRESENTATIONURL", "COL_IPADDRESS", "COL_IPREMOTE_READY", "COL_IPREMOTE_PORT", "COL_UDN"};
    /** The row, in COLUMNS order; null means no device is handed over. */
    public static volatile Object[] row;

    /** Hands over a ready device. */
    public static void set(String modelName, String friendlyName, String ipAddress, int tcpPort, String udn) {
        row = new Object[] {modelName, "Example AV", friendlyName, "", ipAddress, 1, tcpPort, udn};
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] r = row;
        if (r != null) cursor.addRow(r);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = row == null ? 0 : 1;
        row = null;
        return n;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
