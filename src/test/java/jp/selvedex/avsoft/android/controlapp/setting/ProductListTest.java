/*
 * Presses Update on the product list, waits for the search to list "Living Room", then taps that
 * row twice. The first tap comes with the device stopped and must give the connect error with a
 * four-digit C code and leave the row unchecked. The second comes after the device restarts and
 * must connect with status 0 and show the check mark.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity.R;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import stubs.AppHost;

/** The product list finds the stand-in on Update; a tap connects it, or shows the error with its code. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void updateListsDeviceAndTapConnectsIt() throws Exception {
        host.start();
        host.launch();
        host.waitForDialog(20000);
        host.click("Cancel");
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        // Without this, the row found by the search at boot would already be listed and the wait
        // below could pass before Update's own search runs.
        MemoryController.getInstance().findCategoryStatus(0).autoFoundDevices.clear(); // forget the boot's search
        host.click("Update");
        // Both conditions are needed: the progress layer can be hidden before the search shows it,
        // and the row can appear while the search still runs.
        host.waitFor("the search", 20000, () -> Flows.idle(host) && AppHost.find(host.top().getWindow().getDecorView(), "Living Room") != null);

        host.device.stop();
        Flows.tapRow(host, "Living Room");
        String message = ((TextView) host.waitForDialog(30000).findViewById(R.id.textViewDialog1Message)).getText().toString();
        // (?s) lets . cross the message's newlines, so the pattern fixes only the start and the
        // trailing code in parentheses.
        assertTrue(message, message.startsWith("Cannot connect to the product.") && message.matches("(?s).*\\(Error Code : C\\d{4}\\)"));
        assertFalse(Flows.checked(host, "Living Room"));
        host.click("OK");

        host.device.start();
        Flows.tapRow(host, "Living Room");
        host.waitFor("the connect", 20000, () -> Flows.idle(host));
        assertEquals(0, Communication.getInstance().getStatusCode(0));
        assertTrue(Flows.checked(host, "Living Room"));
    }
}
