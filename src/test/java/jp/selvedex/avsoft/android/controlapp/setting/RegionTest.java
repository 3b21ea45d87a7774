/*
 * Checks the region screen's selection with an update server that serves two regions. Because that
 * data also has two categories, Cancel on the first-start dialog lands on the category list and
 * Back reaches the menu. The first region is checked at first. A tap on the second moves both the
 * check mark and MemoryController's selectedRegion. Reopening the screen must still show the
 * second region checked.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectCategoryActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectRegionActivity;
import stubs.AppHost;
import stubs.UpdateServer;

/** The region screen lists the servers of the base XML; a tap selects one, and it stays selected. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    private final AppHost host = new AppHost();
    /**
     * Started only by this test; tearDown checks null because a failure before serve leaves it
     * unset.
     */
    private UpdateServer twoRegions;

    @After
    public void tearDown() {
        host.stop();
        if (twoRegions != null) twoRegions.stop();
    }

    private void openRegions() {
        host.click("Select Region");
        host.waitForScreen(_SettingSelectRegionActivity.class, 5000);
    }

    @Test
    public void tapSelectsRegionAndKeepsIt() throws Exception {
        host.start();
        // Served after host.start(), whose proxy port it replaces, and before launch, so the boot
        // already reads the two-region data.
        twoRegions = Flows.serve("src/test/resources/setting/two");
        host.launch();
        host.waitForDialog(20000);
        host.click("Cancel");
        // With two categories the app opens the category list here, where the single-category
        // tests land on the product list.
        host.waitForScreen(_SettingSelectCategoryActivity.class, 5000);
        host.click("Back");
        host.waitForScreen(_SettingActivity.class, 5000);

        openRegions();
        assertTrue(Flows.checked(host, "Local stand-in"));
        assertFalse(Flows.checked(host, "Second stand-in"));
        Flows.tapRow(host, "Second stand-in");
        // The stored value is the region's id "Second", not the row's label.
        assertEquals("Second", MemoryController.getInstance().selectedRegion);
        assertFalse(Flows.checked(host, "Local stand-in"));
        host.click("Back");
        host.waitForScreen(_SettingActivity.class, 5000);

        // The screen is built anew here, so its marks come from the stored selection, not from the
        // previous screen's state.
        openRegions();
        assertTrue(Flows.checked(host, "Second stand-in"));
        assertFalse(Flows.checked(host, "Local stand-in"));
    }
}
