/*
 * Runs the app's startup screen: it loads stored state, moves files out of the older data folder,
 * falls back to bundled base XML and HTML when none is stored, then either downloads base XML,
 * connects straight to a remembered device or searches for one, and finally replaces itself with a
 * download, control or setting screen. Each asynchronous step looks up one of the public
 * Finish…_FromOtherClass methods by reflection and hands it to Communication or DownloadController
 * as a callback. Each finish method unregisters its callback, reads status codes and either routes
 * on or calls showBootDialog. A dialog's button comes back through onClick, keyed by the same type
 * number. Most shared state lives in MemoryController fields such as selectedCategory,
 * savedCategory and categoryStatuses.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.common.Common.eHtmlVersionStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eScreenState;
import jp.selvedex.avsoft.android.controlapp.common.Common.eSettingIpAddress;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.CheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.eStatusCheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController.eDownloadResult;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.DeviceCategoryInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;

/**
 * customDialog is inherited, and this class receives both its key events and its button clicks.
 */
public abstract class BootActivity extends BaseActivity implements DialogInterface.OnKeyListener, View.OnClickListener {
    // Lazily built lookup tables mapping enum ordinals to switch case labels
    private static int[] htmlStatusOrdinals;
    private static int[] screenStateOrdinals;

    /**
     * Names for the dialog type numbers used by showBootDialog and onClick; those calls pass the
     * literal numbers 0 to 5 instead.
     */
    private final int dialogNetworkError = 0;
    private final int dialogOpeningDownload = 1;
    private final int dialogNewVersion = 2;
    private final int dialogConnect = 3;
    private final int dialogDeleteSetting = 4;
    private final int dialogDownloadError = 5;

    /**
     * Written by showBootDialog and read later by the Runnable it posts, so the dialog shows
     * whatever these fields hold when that Runnable runs.
     */
    String dialogTitle = null;
    String dialogMessage = null;

    /**
     * Created and started at the end of onCreate, after every singleton field has been set.
     */
    private ThreadBootView bootThread;
    /**
     * Created in onCreate, so posted view and dialog updates run on the thread that ran onCreate.
     */
    private Handler handler;
    /**
     * showBootDialog hides it, and onClick makes it visible again before any retry, demo connect
     * or base XML download.
     */
    ViewGroup progressView;

    /**
     * Singleton references set in onCreate and cleared in onDestroy; they stay null when onCreate
     * finishes early.
     */
    private MemoryController memoryController = null;
    private Communication communication = null;
    private DownloadController downloadController = null;
    private CheckVersionUp checkVersionUp = null;
    private Context appContext = null;
    /**
     * Always this activity once onCreate has run; reflection looks up the finish methods on its
     * runtime class.
     */
    private Object callbackTarget = null;
    /**
     * Holds the callback currently registered with communication, so each finish method and
     * onDestroy can unregister it and then forget it.
     */
    private Method connectCallback = null;
    /**
     * The listener registered with downloadController for the base XML download.
     */
    private Method downloadCallback = null;

    /**
     * Set only on the search path of connectToTarget. In dialog types 1 and 3, Cancel then also
     * clears the saved device memory of the selected category.
     */
    private boolean awaitingConnect = false;
    /**
     * Set when startup found no stored base XML. FinishDlBaseXmlFile_FromOtherClass reads it once,
     * to decide whether to detect the server region.
     */
    private boolean pendingBaseXmlRecovery = false;
    /**
     * Set only when the back key closes the screen. onDestroy then calls
     * BaseActivity.initServices, which it skips when another screen replaces this one.
     */
    private boolean finishRequested = false;
    /**
     * Blocks the back key until runStartup has finished loading and is about to route.
     */
    private boolean busy = true;
    /**
     * Marks an instance that finished inside onCreate before any singleton field was assigned.
     */
    private boolean finishedEarly = false;
    /**
     * Bit mask from checkVersionUpResult. Bit 64 leads to the delete-setting dialog or a
     * reconnect, and bit 16 adds the region line to that dialog.
     */
    private int selectionFlags = 0;

    /**
     * Device handed over through the content provider. connectToTarget uses it once and then
     * clears it.
     */
    private TargetDeviceInfo pendingTargetDevice = null;

    /**
     * Needs onCreate to have set memoryController, checkVersionUp and appContext first. It does
     * the blocking startup work in order: load flash, migrate old folders, clear DOWNLOAD, fall
     * back to bundled files, release the back key, then pick the next step.
     */
    protected final void runStartup() {
        awaitingConnect = false;

        memoryController.loadFlash(appContext);

        // Move files left in the legacy /data/data/<package> location into the current files dir
        String oldFilesPath = appContext.getFilesDir().getAbsolutePath();
        // Example: for a files dir of "/data/data/<pkg>/files", oldAppPath becomes
        // "/data/data/<pkg>" and its HTML and DOWNLOAD folders are moved. For
        // "/data/user/0/<pkg>/files", the prefix test fails and nothing is moved. If the package
        // name is absent, the whole step is skipped and logged.
        int appDirEnd = oldFilesPath.indexOf(appContext.getPackageName());
        if (appDirEnd < 0) {
            Common.DebugLog.error("Opening", "Can't App Save Place Prefix Error [MoveFilesNewSavePlace].");
        } else {
            String oldAppPath = String.valueOf(oldFilesPath.substring(0, appDirEnd)) + appContext.getPackageName();
            if (oldAppPath.startsWith("/data/data/")) {
                if (new File(String.valueOf(oldAppPath) + "/HTML").isDirectory()) {
                    Common.DebugLog.info("Opening", "Move HTML folder to new save place.");
                    FileManager.getInstance().directMoveFile("HTML", oldAppPath, oldFilesPath);
                }
                if (new File(String.valueOf(oldAppPath) + "/DOWNLOAD").isDirectory()) {
                    FileManager.getInstance().directMoveFile("DOWNLOAD", oldAppPath, oldFilesPath);
                }
            }
        }
        // Runs after the move, so the DOWNLOAD folder is cleared on every start, including one
        // that was just moved over.
        FileManager.getInstance().deleteDirectory("DOWNLOAD");

        // A negative version means no base XML is stored. The bundled copy is loaded, and the flag
        // makes the later download pass detect the server region.
        if (memoryController.baseXmlVersion < 0) {
            pendingBaseXmlRecovery = true;
            loadAppendedFiles();
        }

        // Cleared before any connection or dialog starts, so from here on the back key finishes
        // the activity.
        busy = false;

        // With no remembered device, a due update downloads base XML first, and its finish method
        // then calls connectToTarget. With a remembered device, the version check runs alongside
        // the connection, and the finish methods read checkVersionUp.status to see whether it has
        // ended.
        TargetDeviceInfo targetDevice = memoryController.getTargetDeviceByCategory(memoryController.selectedCategory);
        if (targetDevice == null) {
            if (checkVersionUp.isUpdateDue()) {
                startBaseXmlDownload();
            } else {
                connectToTarget();
            }
        } else {
            checkVersionUp.startDownload();
            connectToTarget();
        }
    }

    /**
     * Called after the demo-mode wifi notification. It routes only when a category is selected, or
     * when exactly one category exists and is adopted. Otherwise it sends the user into the
     * setting screens.
     */
    public void FinishDemoModeConnect_FromOtherClass() {
        boolean canRoute = false;

        if (connectCallback != null) {
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // Read once, so the single-category shortcut and the failure branch below both see the
        // same count.
        int categoryCount = memoryController.categoryStatuses.size();
        if (memoryController.selectedCategory >= 0) {
            canRoute = true;
        } else if (categoryCount == 1) {
            DeviceCategoryStatus status = (DeviceCategoryStatus) memoryController.categoryStatuses.get(0);
            if (status != null) {
                memoryController.selectedCategory = status.categoryNumber;
                canRoute = true;
            } else {
                navigateAfterSetup(false);
            }
        } else {
            navigateAfterSetup(false);
        }

        if (canRoute) {
            int statusCode = communication.getStatusCode(memoryController.selectedCategory);
            // On failure, several categories lead to the selection screens and a single category
            // leads to the plain setting screen.
            if (statusCode != 0) {
                if (categoryCount > 1) {
                    navigateAfterSetup(false);
                } else {
                    showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                }
            } else {
                routeByHtmlStatus();
            }
        }
    }

    /**
     * Finish step for a connection to a known device. It applies a finished version check first,
     * because bit 64 in its result stops routing and shows the delete-setting dialog.
     */
    public void FinishDirectConnect_FromOtherClass() {
        if (connectCallback != null) {
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // A version check that is still running is left alone here. onClick cancels it for every
        // dialog type except 0, and onDestroy cancels it too.
        if (checkVersionUp.status == eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_DOWNLOAD) {
            selectionFlags = checkVersionUp.checkVersionUpResult();
            checkVersionUp.applyUpdate();
            if ((selectionFlags & 64) != 0) {
                showBootDialog(4);
                return;
            }
        }

        int statusCode = communication.getStatusCode(memoryController.selectedCategory);
        if (statusCode != 0) {
            // Status 4 goes to the setting screens. Every other nonzero status shows the network
            // error dialog, whose buttons offer product selection, demo mode or retry.
            if (4 == statusCode) {
                navigateAfterSetup(false);
            } else {
                showBootDialog(0);
            }
        } else {
            routeByHtmlStatus();
        }
    }

    /**
     * Finish step for the base XML download. On success it keeps a newer version, drops a region
     * the new data has no server for, and clears the selection when several categories exist. It
     * then either shows the retry dialog or continues to connectToTarget.
     */
    public void FinishDlBaseXmlFile_FromOtherClass() {
        if (downloadCallback != null) {
            downloadController.removeBaseXmlListener(callbackTarget, downloadCallback);
        }

        // Computed before the flag is cleared. It is true only on the pass that started from
        // bundled files with no region chosen.
        boolean noRegionSelected = pendingBaseXmlRecovery && memoryController.selectedRegion == null;
        pendingBaseXmlRecovery = false;

        if (DownloadController.eDownloadResult.DOWNLOAD_SUCCESS == downloadController.baseXmlResult) {
            memoryController.markDownloadedNow();
            // Example: with version 12 stored, a result of 12 or -1 keeps the current data, while
            // 13 replaces the version, base info and XML text.
            if (downloadController.baseXmlResultCode < 0 || downloadController.baseXmlResultCode == memoryController.baseXmlVersion) {
                Common.DebugLog.debug("Opening", "Through BaseXML");
            } else {
                Common.DebugLog.debug("Opening", "Update BaseXML");
                memoryController.baseXmlVersion = downloadController.baseXmlResultCode;

                memoryController.baseInfo = null;
                memoryController.baseInfo = downloadController.baseXmlInfo.copy();

                memoryController.baseXmlFile = null;
                memoryController.baseXmlFile = new String(downloadController.baseXmlText);

                // The region is kept only if the new base info still lists a server for it.
                if (memoryController.baseInfo.getServer(memoryController.selectedRegion) == null) {
                    memoryController.selectedRegion = null;
                }

                memoryController.reconcileCategories();
                memoryController.logStatus();
            }

            memoryController.downloading = true;
            // With several categories the selection is reset to -1. connectToTarget then restores
            // savedCategory if one exists; otherwise the search runs with no category selected.
            if (memoryController.categoryStatuses.size() > 1) {
                memoryController.selectedCategory = -1;
            }
        }

        // Still negative here means no base XML is stored, bundled or downloaded, so the user can
        // only retry (type 5) and no connection is attempted.
        if (memoryController.baseXmlVersion < 0) {
            showBootDialog(5);
            return;
        }

        if (noRegionSelected) {
            memoryController.detectServerRegion();
        }

        connectToTarget();
    }

    /**
     * Finish step for the search path. It decides between reconnecting, the setting screens, the
     * network error dialog, the download offer (type 1) and the connect confirmation (type 3).
     */
    public void FinishSearchConnect_FromOtherClass() {
        if (connectCallback != null) {
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // Read before the version update is applied, so the reconnect test below uses the result
        // of the search that just ended.
        int statusCode = communication.getStatusCode(memoryController.selectedCategory);

        if (checkVersionUp.status == eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_DOWNLOAD) {
            selectionFlags = checkVersionUp.checkVersionUpResult();
            checkVersionUp.applyUpdate();
            // Bit 64 after a successful search starts connectToTarget again, which registers a
            // fresh callback, instead of routing now.
            if ((selectionFlags & 64) != 0 && statusCode == 0) {
                connectToTarget();
                return;
            }
        }

        // With no category selected, it counts categories whose search found devices. Example:
        // three categories with devices in two gives 2, which leads to the setting screens; 0 or 1
        // shows the network error dialog.
        if (memoryController.selectedCategory < 0) {
            int devicesInCategories = 0;
            for (int i = 0; i < memoryController.categoryStatuses.size(); i++) {
                DeviceCategoryStatus status = (DeviceCategoryStatus) memoryController.categoryStatuses.get(i);
                if (status.autoFoundDevices.size() > 0) {
                    devicesInCategories++;
                }
            }
            if (devicesInCategories > 1) {
                navigateAfterSetup(false);
            } else {
                showBootDialog(0);
            }
        } else if (statusCode != 0) {
            if (4 == statusCode) {
                // Unlike the direct path, this passes true, so navigateAfterSetup may pick the one
                // category in which the search found devices.
                navigateAfterSetup(true);
            } else {
                showBootDialog(0);
            }
        } else if (Common.eHtmlVersionStatus.HTML_STATUS_LATEST_VERSION != memoryController.getHtmlVersionStatus(memoryController.selectedCategory)) {
            showBootDialog(1);
        } else {
            showBootDialog(3);
        }
    }

    /**
     * Turns the clicked button into one flag, closes the dialog, then acts according to the dialog
     * type read before closing. Buttons that don't apply to a type fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        boolean selectProductClick = false;
        boolean positiveClick = false;
        boolean negativeClick = false;
        boolean demoModeClick = false;
        boolean retryClick = false;
        boolean okClick = false;

        int dialogType = customDialog.getDialogType();
        if (view == customDialog.getOkButton()) {
            okClick = true;
        } else if (view == customDialog.getFirstButton()) {
            selectProductClick = true;
        } else if (view == customDialog.getSecondButton()) {
            demoModeClick = true;
        } else if (view == customDialog.getThirdButton()) {
            retryClick = true;
        } else if (view == customDialog.getPositiveButton()) {
            positiveClick = true;
        } else if (view == customDialog.getNegativeButton()) {
            negativeClick = true;
        }
        customDialog.dismiss();

        // Type 0 leaves the version check running, so a retry or demo connect can still apply its
        // result in a finish method.
        if (dialogType != 0) {
            checkVersionUp.cancelDownload();
        }

        switch (dialogType) {
            default:
                return;
            case 0:
                if (selectProductClick) {
                    navigateAfterSetup(false);
                    return;
                }
                if (demoModeClick) {
                    // showBootDialog hides the progress view with INVISIBLE.
                    progressView.setVisibility(View.VISIBLE);
                    awaitingConnect = false;
                    // As with the other starts, a failed lookup or registration falls back to
                    // calling the finish method directly on this thread.
                    try {
                        connectCallback = callbackTarget.getClass().getMethod("FinishDemoModeConnect_FromOtherClass");
                        communication.registerCallback(callbackTarget, connectCallback, 0);
                        communication.notifyWifiState(true, true);
                        return;
                    } catch (Exception e) {
                        connectCallback = null;
                        FinishDemoModeConnect_FromOtherClass();
                        return;
                    }
                }
                if (retryClick) {
                    progressView.setVisibility(View.VISIBLE);
                    connectToTarget();
                    return;
                }
                return;
            case 1:
            case 3:
                if (positiveClick) {
                    memoryController.setSelectedCategory(memoryController.selectedCategory);
                    routeDownloadOrControl();
                    return;
                } else if (negativeClick) {
                    // Only a device found by searching loses its saved memory on Cancel; a
                    // directly connected device keeps it.
                    if (awaitingConnect) {
                        memoryController.clearLastMemory(memoryController.selectedCategory);
                    }
                    communication.disconnect();
                    navigateAfterSetup(false);
                    return;
                } else {
                    return;
                }
            case 2:
                if (positiveClick) {
                    routeDownloadOrControl();
                    return;
                } else if (negativeClick) {
                    // Declining the new HTML version still opens control when the stored HTML is
                    // usable; otherwise it goes to the setting screens.
                    openControlOrSetting();
                    return;
                } else {
                    return;
                }
            case 4:
                if (okClick) {
                    showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
                    return;
                }
                return;
            case 5:
                if (okClick) {
                    progressView.setVisibility(View.VISIBLE);
                    // The OK button of the base XML error dialog is the retry; it shows progress
                    // again and restarts the download.
                    startBaseXmlDownload();
                    return;
                }
                return;
        }
    }

    /**
     * Reads any handed-over device before anything else, because that device decides whether a
     * second launch may continue.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pendingTargetDevice = readTargetDeviceFromProvider();

        // Example: the app is already initialized and the provider has no device, so this instance
        // finishes at once and leaves the running one untouched.
        if (MemoryController.getInstance().initialized && pendingTargetDevice == null) {
            Common.DebugLog.debug("TMP", "BootActivity Finish (by already started)");
            finishedEarly = true;
            finish();
            return;
        }

        setContentView(R_layout__layout_boot());

        progressView = (ViewGroup) findViewById(R_id__linearLayout_opening_progress());

        callbackTarget = this;
        appContext = getApplicationContext();
        FileManager.getInstance().init(appContext);
        Common.getInstance().setWifiManager((WifiManager) getSystemService(Context.WIFI_SERVICE));
        Common.getInstance().setConnectivityManager((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        memoryController = MemoryController.getInstance();
        communication = Communication.getInstance();
        communication.setContext(appContext);
        downloadController = DownloadController.getInstance();
        checkVersionUp = CheckVersionUp.getInstance();

        // Marked here so any later launch without a handed-over device takes the early-finish path
        // above.
        memoryController.initialized = true;
        busy = true;
        finishedEarly = false;

        handler = new Handler();
        bootThread = new ThreadBootView(this);
        bootThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customDialog.dismiss();

        // After an early finish these fields were never assigned, so calling through them would
        // throw NullPointerException.
        if (!finishedEarly) {
            checkVersionUp.cancelDownload();
            downloadController.cancelBaseXmlDownload();
            if (connectCallback != null) {
                communication.unregisterCallback(callbackTarget, connectCallback, 0);
            }
        }

        connectCallback = null;
        callbackTarget = null;
        checkVersionUp = null;
        downloadController = null;
        communication = null;
        memoryController = null;
        appContext = null;

        // Only a back-key exit resets the services. A hand-off to another screen leaves them as
        // they are.
        if (finishRequested) {
            BaseActivity.initServices();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The back key is always consumed while the dialog is shown, but it finishes only when not
        // busy.
        if (dialog == customDialog.getDialog() && keyCode == KeyEvent.KEYCODE_BACK) {
            // While busy, the back key is consumed but does nothing.
            if (!busy) {
                finishRequested = true;
                finish();
            }
            return true;
        }
        // Other keys and other dialogs keep their default handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Non-back keys go to the default handling. The back key is always consumed, and it
        // finishes the activity only once busy is false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (busy) {
            return true;
        }
        finishRequested = true;
        finish();
        return true;
    }

    /**
     * Subclasses return the layout, view and string resource ids that this class uses.
     */
    protected abstract int R_layout__layout_boot();
    protected abstract int R_id__linearLayout_opening_progress();
    protected abstract int R_string__network_error_title();
    protected abstract int R_string__communication_error_message();
    protected abstract int R_string__setting_select_product();
    protected abstract int R_string__demo_mode();
    protected abstract int R_string__retry();
    protected abstract int R_string__opening_detect_product_title();
    protected abstract int R_string__opening_html_download_message();
    protected abstract int R_string__download();
    protected abstract int R_string__cancel();
    protected abstract int R_string__html_new_version_title();
    protected abstract int R_string__html_new_version_message();
    protected abstract int R_string__connect();
    protected abstract int R_string__delete_setting_alert_title();
    protected abstract int R_string__delete_setting_alert_message();
    protected abstract int R_string__setting_select_region();
    protected abstract int R_string__download_xml_error_message1();
    protected abstract int R_string__download_xml_error_message2();
    protected abstract int R_string__download_error_title();
    protected abstract int R_string__wifi_error_message();
    protected abstract int R_string__language();

    /**
     * Empty and final, so this startup screen does nothing on this hook and subclasses can't
     * change that.
     */
    @Override
    protected final void rebootIfMemoryReleased() {
    }

    /**
     * Labels come from getScreenStateOrdinals: 2 download, 3 web view control, and 4, 5, 6 and 8
     * the setting family. States labelled 1, 7, 9 or 10, or left unresolved, fall to the default
     * and change nothing. Setting states first replace this screen with SettingActivity and then
     * stack sub-screens on top.
     */
    private void showScreen(Common.eScreenState screenState) {
        setPendingTransition(2);
        switch(getScreenStateOrdinals()[screenState.ordinal()]) {
            case 2:
                replaceScreen(getActivityClass__DownloadActivity());
                return;
            case 3:
                replaceScreen(getActivityClass__WebViewActivity());
                return;
            default:
                break;
            case 4:
            case 5:
            case 6:
            case 8:
                replaceScreen(getActivityClass__SettingActivity());
                if (Common.eScreenState.SCREEN_STATE_SETTING_SELECT_SERVER == screenState) {
                    // The region screen opens only when the base info lists at least one server.
                    if (!(this.memoryController.baseInfo == null || this.memoryController.baseInfo.servers.size() <= 0)) {
                        startScreen(getActivityClass__SettingSelectRegionActivity());
                        return;
                    }
                    return;
                } else if ((Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY != screenState && Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET != screenState) || this.memoryController.categoryStatuses.size() <= 0) {
                    return;
                } else {
                    // Example: SELECT_TARGET with three categories opens the category list and
                    // then the product list for selectedCategory on top of it. With one category
                    // only the product list opens.
                    if (this.memoryController.categoryStatuses.size() > 1) {
                        this.memoryController.busy = false;
                        startScreen(getActivityClass__SettingSelectCategoryActivity());
                    }
                    if (Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET != screenState) {
                        return;
                    }
                    DeviceCategoryStatus deviceCategoryStatus = this.memoryController.findCategoryStatus(this.memoryController.selectedCategory);
                    if (deviceCategoryStatus != null) {
                        this.memoryController.stale = false;
                        this.memoryController.currentCategory = deviceCategoryStatus;
                        startScreen(getActivityClass__SettingSelectProductActivity());
                        return;
                    }
                    return;
                }
        }
    }

    /**
     * Builds the title and message on the calling thread, then posts both the progress hiding and
     * the dialog display to handler. Button sets: type 0 has three, types 1 to 3 have two, and
     * types 4 and 5 have one. Any other type only hides the progress view.
     */
    private void showBootDialog(int dialogType) {
        String modelName = null;
        String language = getString(R_string__language());
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                BootActivity.this.progressView.setVisibility(View.INVISIBLE);
            }
        });
        switch (dialogType) {
            case 0:
                this.dialogTitle = getString(R_string__network_error_title());
                this.dialogMessage = "";
                // Status 1 picks the wifi message and any other failure picks the communication
                // message. Either way a blank line and the communication error text follow.
                if (1 == this.communication.getStatusCode(this.memoryController.selectedCategory)) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + getString(R_string__wifi_error_message());
                } else {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + getString(R_string__communication_error_message());
                }
                this.dialogMessage = String.valueOf(this.dialogMessage) + "\n\n" + this.communication.getErrorText();
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(0, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, BootActivity.this.getString(R_string__setting_select_product()), BootActivity.this.getString(R_string__demo_mode()), BootActivity.this.getString(R_string__retry()));
                    }
                });
                return;
            case 1:
                this.dialogTitle = getString(R_string__opening_detect_product_title());
                this.dialogMessage = "";
                // Type 1 starts with the download text plus a newline, so a blank line separates
                // it from the device name and model that follow.
                this.dialogMessage = String.valueOf(this.dialogMessage) + getString(R_string__opening_html_download_message());
                this.dialogMessage = String.valueOf(this.dialogMessage) + "\n";
                String deviceName = null;
                DeviceCategoryStatus deviceCategoryStatus = this.memoryController.findCategoryStatus(this.memoryController.selectedCategory);
                if (deviceCategoryStatus != null) {
                    deviceName = deviceCategoryStatus.getLocalizedString(language);
                    modelName = deviceCategoryStatus.selectedDevice.modelName;
                    // With logLevel 0 only the text before the first "/" is shown; for example
                    // "X100/B" shows as "X100".
                    if (Common.logLevel == 0) {
                        modelName = modelName.split("/")[0];
                    }
                }
                if (deviceName != null) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + deviceName;
                }
                if (modelName != null) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + modelName;
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(1, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, BootActivity.this.getString(R_string__download()), BootActivity.this.getString(R_string__cancel()));
                    }
                });
                return;
            case 2:
                this.dialogTitle = getString(R_string__html_new_version_title());
                this.dialogMessage = getString(R_string__html_new_version_message());
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(2, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, BootActivity.this.getString(R_string__download()), BootActivity.this.getString(R_string__cancel()));
                    }
                });
                return;
            case 3:
                this.dialogTitle = getString(R_string__opening_detect_product_title());
                this.dialogMessage = "";
                // deviceName and deviceCategoryStatus were declared in case 1. Java keeps them in
                // scope here, but they must be assigned again.
                deviceName = null;
                deviceCategoryStatus = this.memoryController.findCategoryStatus(this.memoryController.selectedCategory);
                if (deviceCategoryStatus != null) {
                    deviceName = deviceCategoryStatus.getLocalizedString(language);
                    modelName = deviceCategoryStatus.selectedDevice.modelName;
                    if (Common.logLevel == 0) {
                        modelName = modelName.split("/")[0];
                    }
                }
                if (deviceName != null) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + deviceName;
                }
                if (modelName != null) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + modelName;
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(3, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, BootActivity.this.getString(R_string__connect()), BootActivity.this.getString(R_string__cancel()));
                    }
                });
                return;
            case 4:
                this.dialogTitle = getString(R_string__delete_setting_alert_title());
                this.dialogMessage = "";
                this.dialogMessage = String.valueOf(this.dialogMessage) + getString(R_string__delete_setting_alert_message());
                this.dialogMessage = String.valueOf(this.dialogMessage) + "\n";
                // Example: flags 80 have bits 64 and 16 set, so both the product line and the
                // region line are listed.
                if ((this.selectionFlags & 64) != 0) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + getString(R_string__setting_select_product());
                }
                if ((this.selectionFlags & 16) != 0) {
                    this.dialogMessage = String.valueOf(this.dialogMessage) + "\n" + getString(R_string__setting_select_region());
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(4, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, "OK");
                    }
                });
                return;
            case 5:
                // Only a network failure gets the network title and the first message. Every other
                // result gets the generic download error texts.
                if (DownloadController.eDownloadResult.DOWNLOAD_ERROR_NETWORK == this.downloadController.baseXmlResult) {
                    this.dialogTitle = getString(R_string__network_error_title());
                    this.dialogMessage = getString(R_string__download_xml_error_message1());
                } else {
                    this.dialogTitle = getString(R_string__download_error_title());
                    this.dialogMessage = getString(R_string__download_xml_error_message2());
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BootActivity.this.customDialog.show(5, BootActivity.this.dialogTitle, BootActivity.this.dialogMessage, BootActivity.this.getString(R_string__retry()));
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Chooses which setting screen to open. A saved category always wins and is restored as the
     * selection. Without one, afterFailedConnect lets a multi-category setup go straight to the
     * product list when the search found devices in exactly one category. Example: three
     * categories with devices only in the second gives SELECT_TARGET; devices in none or in two
     * gives SELECT_CATEGORY.
     */
    private void navigateAfterSetup(boolean afterFailedConnect) {
        boolean oneCategoryWithDevices = false;
        int categoryCount = memoryController.categoryStatuses.size();

        if (memoryController.savedCategory >= 0) {
            memoryController.selectedCategory = memoryController.savedCategory;
            // With no categories, only the plain setting screen can open.
            if (categoryCount == 0) {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
            } else {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
            }
        } else if (!afterFailedConnect) {
            if (categoryCount == 0) {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
            } else if (1 == categoryCount) {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
            } else {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY);
            }
        } else if (categoryCount == 0) {
            showScreen(Common.eScreenState.SCREEN_STATE_SETTING);
        } else if (1 != categoryCount) {
            int deviceCategories = 0;
            for (int i = 0; i < categoryCount; i++) {
                DeviceCategoryStatus status = (DeviceCategoryStatus) memoryController.categoryStatuses.get(i);
                if (status.autoFoundDevices.size() > 0) {
                    deviceCategories++;
                }
            }
            if (deviceCategories == 1) {
                oneCategoryWithDevices = true;
            }
            if (oneCategoryWithDevices) {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
            } else {
                showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY);
            }
        } else {
            showScreen(Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
        }
    }

    /**
     * Labels 2 (possible version up) and 3 (latest) mean the stored HTML can run, so control
     * opens. Any other state goes to the setting screens.
     */
    private void openControlOrSetting() {
        boolean htmlUsable = false;
        Common.eHtmlVersionStatus htmlStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
        switch (getHtmlStatusOrdinals()[htmlStatus.ordinal()]) {
            case 2:
            case 3:
                htmlUsable = true;
                break;
        }
        if (htmlUsable) {
            showScreen(Common.eScreenState.SCREEN_STATE_CONTROL);
        } else {
            navigateAfterSetup(false);
        }
    }

    /**
     * Fallback to the base XML and HTML bundled in the app's assets. Memory is changed only when
     * the XML parses and the zip asset exists; otherwise nothing is touched and baseXmlVersion
     * stays negative.
     */
    private void loadAppendedFiles() {
        byte[] baseXmlBytes = FileManager.getInstance().readAsset("AppendedBasicInfo.xml", "AppendFiles");
        if (baseXmlBytes != null) {
            XmlBaseInfo tmpBaseInfo = new XmlBaseInfo();
            // A non-negative parse result is used directly as the base XML version below.
            int parseResult = XmlBaseInfo.parse(baseXmlBytes, tmpBaseInfo);
            if (parseResult >= 0) {
                byte[] htmlZipBytes = FileManager.getInstance().readAsset("AppendedZipHtml.zip", "AppendFiles");
                if (htmlZipBytes != null) {
                    // The old HTML folder is removed first, so the unzipped bundle never mixes
                    // with earlier files. The zip itself is deleted once it has been extracted.
                    FileManager.getInstance().deleteDirectory("HTML");
                    FileManager.getInstance().saveFile(htmlZipBytes, "AppendedZipHtml.zip", "HTML");
                    FileManager.getInstance().unzip("AppendedZipHtml.zip", "HTML");
                    FileManager.getInstance().deleteFile("AppendedZipHtml.zip", "HTML");
                    String baseXmlText = null;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not expected to run.
                        baseXmlText = new String(baseXmlBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (baseXmlText != null) {
                        memoryController.baseXmlVersion = parseResult;

                        memoryController.baseInfo = tmpBaseInfo;

                        memoryController.baseXmlFile = baseXmlText;

                        memoryController.reconcileCategories();

                        memoryController.htmlVersion = memoryController.baseInfo.baseHtml.version;

                        // The notice path is reset first, so it ends up null when the bundled HTML
                        // has no path.
                        if (memoryController.noticePath != null) {
                            memoryController.noticePath = null;
                        }
                        if (memoryController.baseInfo.baseHtml.path != null) {
                            memoryController.noticePath = new String(memoryController.baseInfo.baseHtml.path);
                        }

                        // Records each bundled category's newVersion as the current version of the
                        // matching status, so the bundled HTML counts as installed. Categories
                        // with no status are skipped.
                        int categoryCount = memoryController.baseInfo.deviceCategories.size();
                        for (int i = 0; i < categoryCount; i++) {
                            DeviceCategoryInfo info = (DeviceCategoryInfo) memoryController.baseInfo.deviceCategories.get(i);
                            DeviceCategoryStatus status = memoryController.findCategoryStatus(info.categoryNumber);
                            if (status != null) {
                                status.curVersion = info.newVersion;
                            }
                        }

                        memoryController.logStatus();
                    }
                }
            }
        }
    }

    /**
     * Registers the listener before starting, so the finish method can't be missed. If either step
     * throws, the finish method runs at once and, with no base XML, shows the retry dialog.
     */
    private void startBaseXmlDownload() {
        try {
            downloadCallback = callbackTarget.getClass().getMethod("FinishDlBaseXmlFile_FromOtherClass");
            downloadController.addBaseXmlListener(callbackTarget, downloadCallback);
            downloadController.startBaseXmlDownload();
        } catch (Exception e) {
            downloadCallback = null;
            FinishDlBaseXmlFile_FromOtherClass();
        }
    }

    /**
     * Three paths, checked in order. A handed-over device is stored and connected to directly.
     * Otherwise a remembered device for savedCategory is connected to directly. Otherwise a search
     * starts.
     */
    private void connectToTarget() {
        if (pendingTargetDevice != null) {
            int categoryIndex = memoryController.findCategoryByDevice(pendingTargetDevice.deviceId);
            // A negative or out-of-range index skips the hand-off and leaves pendingTargetDevice
            // set for a later call.
            if (categoryIndex >= 0 && memoryController.categoryStatuses.size() > categoryIndex) {
                DeviceCategoryStatus status = (DeviceCategoryStatus) memoryController.categoryStatuses.get(categoryIndex);
                if (status.lastMemoryDevice == null) {
                    status.lastMemoryDevice = new TargetDeviceInfo();
                }
                // The handed-over device is stored with automatic IP addressing and becomes both
                // the saved and the selected category, with demo mode off.
                status.ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
                status.setLastMemoryDevice(pendingTargetDevice);
                pendingTargetDevice = null;
                memoryController.savedCategory = status.categoryNumber;
                memoryController.selectedCategory = status.categoryNumber;
                memoryController.demoMode = false;
                startDirectConnect();
                return;
            }
        }

        // The saved category, when there is one, overrides whatever is currently selected.
        if (memoryController.savedCategory >= 0) {
            memoryController.selectedCategory = memoryController.savedCategory;
        }

        // The lookup uses savedCategory, and the search below is started with savedCategory as
        // well.
        TargetDeviceInfo targetDevice = memoryController.getTargetDeviceByCategory(memoryController.savedCategory);
        if (targetDevice == null) {
            awaitingConnect = true;
            try {
                connectCallback = callbackTarget.getClass().getMethod("FinishSearchConnect_FromOtherClass");
                communication.registerCallback(callbackTarget, connectCallback, 0);
                communication.startConnect(memoryController.savedCategory);
            } catch (Exception e) {
                connectCallback = null;
                FinishSearchConnect_FromOtherClass();
            }
        } else {
            startDirectConnect();
        }
    }

    /**
     * Reads the first row as a TargetDeviceInfo. A nonzero serviceVersion counts as a real
     * hand-off, and the provider data is then deleted so it is used only once. A missing provider,
     * a null cursor or a read error is logged and gives null.
     */
    private TargetDeviceInfo readTargetDeviceFromProvider() {
        try {
            Uri uri = Uri.parse("content://jp.selvedex.avsoft.android.initnavi.provider/target_device");
            TargetDeviceInfo info;
            try (Cursor cursor = getContentResolver().query(uri, DeviceColumn.allColumnNames, null, null, null)) {
                cursor.moveToNext();
                info = DeviceColumn.toTargetDeviceInfo(cursor);
            }
            if (info.serviceVersion != 0) {
                getContentResolver().delete(uri, null, null);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears awaitingConnect so a later Cancel keeps the device memory, then connects to
     * selectedCategory with the direct finish method as callback.
     */
    private void startDirectConnect() {
        awaitingConnect = false;
        try {
            connectCallback = callbackTarget.getClass().getMethod("FinishDirectConnect_FromOtherClass");
            communication.registerCallback(callbackTarget, connectCallback, 0);
            communication.startConnect(memoryController.selectedCategory);
        } catch (Exception e) {
            connectCallback = null;
            FinishDirectConnect_FromOtherClass();
        }
    }

    /**
     * Any HTML state other than latest, including an unresolved one, goes to the download screen
     * first.
     */
    private void routeDownloadOrControl() {
        boolean needDownload = false;
        Common.eHtmlVersionStatus htmlStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
        if (Common.eHtmlVersionStatus.HTML_STATUS_LATEST_VERSION != htmlStatus) {
            needDownload = true;
        }

        if (needDownload) {
            showScreen(Common.eScreenState.SCREEN_STATE_DOWNLOAD);
        } else {
            showScreen(Common.eScreenState.SCREEN_STATE_CONTROL);
        }
    }

    /**
     * Labels come from getHtmlStatusOrdinals: 1 needs a first download (type 1 dialog), 2 may
     * update (type 2 dialog), 3 is latest, and 4 or an unresolved state goes to the setting
     * screens.
     */
    private void routeByHtmlStatus() {
        Common.eHtmlVersionStatus htmlStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
        switch (getHtmlStatusOrdinals()[htmlStatus.ordinal()]) {
            case 1:
                showBootDialog(1);
                return;
            case 2:
                showBootDialog(2);
                return;
            case 3:
                openControlOrSetting();
                return;
            default:
                navigateAfterSetup(false);
                return;
        }
    }

    /**
     * Labels must match the case numbers in routeByHtmlStatus and openControlOrSetting. A constant that
     * can't be resolved leaves its slot 0, which falls to the default branch. A race only builds
     * equal arrays.
     */
    private static int[] getHtmlStatusOrdinals() {
        // The static is read once into a local, so a concurrent first build can't make this return
        // null.
        int[] values = htmlStatusOrdinals;
        if (values == null) {
            values = new int[Common.eHtmlVersionStatus.values().length];
            try {
                values[Common.eHtmlVersionStatus.HTML_STATUS_DELIMIT.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eHtmlVersionStatus.HTML_STATUS_LATEST_VERSION.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eHtmlVersionStatus.HTML_STATUS_NEED_FIRST_DOWNLOAD.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eHtmlVersionStatus.HTML_STATUS_POSSIBLE_VERSION_UP.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            htmlStatusOrdinals = values;
        }
        return values;
    }

    /**
     * Same lazy pattern as getHtmlStatusOrdinals. Labels must match the case numbers in
     * showScreen, and a constant that can't be resolved keeps 0, which falls to its default and
     * does nothing.
     */
    private static int[] getScreenStateOrdinals() {
        int[] values = screenStateOrdinals;
        if (values == null) {
            values = new int[Common.eScreenState.values().length];
            try {
                values[Common.eScreenState.SCREEN_STATE_CONTROL.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_DOWNLOAD.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_OPENING.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_SELECT_DEVICE_DETAIL.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_SELECT_SERVER.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_VERSION_INFO.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                values[Common.eScreenState.SCREEN_STATE_SETTING_VERSION_NOTICE.ordinal()] = 10;
            } catch (NoSuchFieldError e) {
            }
            screenStateOrdinals = values;
        }
        return values;
    }

}
