package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingDetailActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import stubs.AppHost;

/** Device details; a typed IP is fetched, checked and connected; no device gives the error; 0.0.0.0 is auto. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    private static final int[] FIELDS = {R.id.EditTextSettingManualIP01, R.id.EditTextSettingManualIP02,
            R.id.EditTextSettingManualIP03, R.id.EditTextSettingManualIP04};
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * A down followed by an up event, the pair a real key press delivers, so handlers that act on
     * either one see it.
     */
    private static void key(TextView v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Types the address field by field on the keypad, then Enter. */
    private void enterIp(String ip) {
        String[] parts = ip.split("\\.");
        EditText field = null;
        for (int i = 0; i < 4; i++) {
            field = host.top().findViewById(FIELDS[i]);
            field.requestFocus();
            // With the caret at the end, each DEL removes the last character of the box.
            field.setSelection(field.length());
            while (!field.getText().toString().equals("0")) key(field, KeyEvent.KEYCODE_DEL);
            // Digit key codes are consecutive, so KEYCODE_0 plus the digit gives the key: '7' -
            // '0' is 7, giving KEYCODE_7.
            for (char c : parts[i].toCharArray()) key(field, KeyEvent.KEYCODE_0 + c - '0');
        }
        // After the loop, field holds the fourth box, so Enter is pressed there; step then applies
        // any screen change the app starts.
        key(field, KeyEvent.KEYCODE_ENTER);
        host.step();
    }

    @Test
    public void detailShowsDeviceAndManualIpConnects() throws Exception {
        host.start();
        host.launch();
        host.waitForDialog(20000);
        host.click("Cancel");
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        host.click("Detail");
        host.waitForScreen(_SettingDetailActivity.class, 5000);
        String shown = host.screen();
        for (String field : new String[] {"AVR-STANDIN", "Living Room", "127.0.0.1", "8102"}) assertTrue(shown, shown.contains("  " + field + "\n"));
        host.click("Back");
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);

        Flows.tapRow(host, "IP Address"); // the blank manual-IP row
        host.waitForScreen(_SettingDetailActivity.class, 5000);
        EditText first = host.top().findViewById(FIELDS[0]);
        first.requestFocus();
        key(first, KeyEvent.KEYCODE_1);
        // Appending to the Editable skips the key path; the box still reads "1", so the text
        // itself refuses the long run of digits.
        first.getText().append("12345678901"); // a pasted run of digits is refused
        assertEquals("1", first.getText().toString());
        enterIp("127.0.0.2");
        TextView message = host.waitForDialog(20000).findViewById(R.id.textViewDialog1Message);
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("(Error Code : C6113)"));
        host.click("OK");

        enterIp("127.0.0.1");
        host.waitForScreen(_SettingSelectProductActivity.class, 20000);
        // Category 0's status is where the manual address and the address mode are stored.
        DeviceCategoryStatus avr = MemoryController.getInstance().findCategoryStatus(0);
        assertEquals(Common.eSettingIpAddress.IP_ADDRESS_MANUAL, avr.ipAddressSetting);
        assertEquals("127.0.0.1", avr.manualIpDevice.ipAddress);
        // A status code of 0 is what the product list test also reads after a connect that
        // succeeds.
        assertEquals(0, Communication.getInstance().getStatusCode(0));

        assertTrue(Flows.checked(host, "Living Room"));
        host.click("Detail"); // the manual row, now holding the device
        host.waitForScreen(_SettingDetailActivity.class, 5000);
        enterIp("0.0.0.0");
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        assertEquals(Common.eSettingIpAddress.IP_ADDRESS_AUTO, avr.ipAddressSetting);
        assertNull(avr.manualIpDevice);
    }
}
