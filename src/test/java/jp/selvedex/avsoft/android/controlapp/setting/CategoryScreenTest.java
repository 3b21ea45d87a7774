/*
 * Runs the category screen with a second UpdateServer, started by Flows.serve with the
 * two-category data before launch, so the first dialog can be cancelled straight into
 * _SettingSelectCategoryActivity. Rows are tapped by their label through Flows. A row with no
 * device opens its product list, and a row with one connects. Flows.checked reads a row's selected
 * mark, which the test uses to follow which category is selected across the steps.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectCategoryActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import stubs.AppHost;
import stubs.UpdateServer;

/** The category screen lists the categories with their devices; a tap connects one; detail or blank opens its list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {
    private final AppHost host = new AppHost();
    private UpdateServer twoCategories;

    @After
    public void tearDown() {
        host.stop();
        if (twoCategories != null) twoCategories.stop();
    }

    /**
     * Presses Back and waits up to five seconds for the given activity to come to the top.
     */
    private void back(Class<? extends android.app.Activity> to) {
        host.click("Back");
        host.waitForScreen(to, 5000);
    }

    @Test
    public void categoryScreenListsConnectsAndOpensProductLists() throws Exception {
        host.start();
        twoCategories = Flows.serve("src/test/resources/setting/two");
        host.launch();
        host.waitForDialog(20000);
        host.click("Cancel");
        host.waitForScreen(_SettingSelectCategoryActivity.class, 5000);

        Flows.tapRow(host, "AV Receiver"); // a blank row: no device chosen yet
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        Flows.tapRow(host, "Living Room");
        // Flows.idle must report the connect finished before the test goes back, or the row would
        // not yet show the device.
        host.waitFor("the connect", 20000, () -> Flows.idle(host));
        back(_SettingSelectCategoryActivity.class);
        // host.screen() is the failure message, so a missing Living Room label prints the screen's
        // text.
        assertNotNull(host.screen(), AppHost.find(Flows.row(host, "AV Receiver"), "Living Room"));
        assertTrue(Flows.checked(host, "AV Receiver"));

        Flows.tapRow(host, "Network Player"); // blank: its product list, where Update selects it and finds nothing
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        host.click("Update");
        host.waitForDialog(30000);
        host.click("OK");
        back(_SettingSelectCategoryActivity.class);
        // Update on Network Player made that category the selected one, so AV Receiver loses its
        // mark even though no device was found.
        assertFalse(Flows.checked(host, "AV Receiver"));

        Flows.tapRow(host, "AV Receiver"); // a stock row: connects its category
        host.waitFor("the connect", 20000, () -> Flows.idle(host));
        assertEquals(0, MemoryController.getInstance().selectedCategory);
        // Status code 0 for category 0 after the tap on the stock row.
        assertEquals(0, Communication.getInstance().getStatusCode(0));
        assertTrue(Flows.checked(host, "AV Receiver"));

        // Detail opens the product list, and the screen shows AV Receiver.
        host.click("Detail");
        host.waitForScreen(_SettingSelectProductActivity.class, 5000);
        assertNotNull(AppHost.find(host.top().getWindow().getDecorView(), "AV Receiver"));
    }
}
