/*
 * Shows the details of one device (model, friendly name, MAC address, port and IP address) taken
 * from the shared MemoryController. The IP address appears either as read-only text or, when the
 * controller's verified flag is set, as four editable octet fields. Pressing Enter in the fields
 * starts a description download through DownLoadDescription. Its result comes back through a
 * method found by reflection, and on success a connection is started through Communication, whose
 * completion arrives through a second reflected callback. The state field (BASE, WAIT, CONFIRM)
 * drives updateViews, which shows the progress overlay and blocks Back while work runs; error
 * dialogs and their dismissal lead into cancelInput.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eSettingIpAddress;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.DownLoadDescription;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * Display the details of the selected device.
 */
public abstract class SettingDetailActivity extends BaseActivity {

    /** Value of state */
    final private static int STATE_BASE = 0;
    /**
     * WAIT covers the description download started from the Enter key; CONFIRM covers the time
     * after a successful download while the connection is being started.
     */
    final private static int STATE_WAIT = 1;
    final private static int STATE_CONFIRM = 2;

    /**
     * Set only in manual mode and null otherwise, so its null checks also decide whether the
     * keyboard is shown or hidden at all.
     */
    InputMethodManager inputMethodManager;
    /**
     * Only one of ipAddressView and ipEditTexts is non-null, chosen in onCreate by the input mode.
     */
    private TextView ipAddressView;
    private TextView modelView;
    private TextView friendlyNameView;
    private TextView macView;
    private TextView portView;
    /**
     * Visible in every state except BASE, covering the screen while a download or connection runs.
     */
    private ViewGroup progressLayout;
    /** For toast */
    Toast inputToast = null;
    /** Flag of manual input mode */
    private boolean manualInput = false;
    /** Category status of the selected device */
    DeviceCategoryStatus deviceStatus = null;
    /** Device information of the selected device */
    private TargetDeviceInfo deviceInfo = null;
    /** Memory controller */
    MemoryController memoryController = null;
    /** Communication flow control class */
    Communication communication = null;
    /** Flow control class of device description information acquisition */
    DownLoadDescription downLoadDescription = null;
    /** Post-editing information of the selected device */
    TargetDeviceInfo editedInfo = null;
    /** IP address of input results (manual only) */
    String ipAddress = null;
    /** State of the UI */
    int state;
    /** IP address input object (manual only) */
    EditText[] ipEditTexts;
    /** Flag to Set focus to the UI */
    private boolean focusPending = false;
    /** Resume flag for controlling focus */
    boolean resumed = false;

    /**
     * Created in onCreate, so posted Runnables run on that thread's looper; the callbacks use it
     * for every view update and dialog.
     */
    private Handler handler;

    /** Error title */
    String errorTitle = null;
    /** Error message */
    String errorMessage = null;
    /** Reflection callback target */
    Object callbackTarget = null;
    /** Reflection methods (connection process completion notification) */
    private Method connectCallback = null;
    /** Reflection methods (download completion notification) */
    Method downloadCallback = null;

    /**
     * TextView for specific digit key input event
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The event and key names are built only for the debug log line below.
            String event_name="";
            switch(event.getAction()){
                case KeyEvent.ACTION_DOWN:
                    event_name="BUTTON DOWN";
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                    event_name="BUTTON MULTIPLE";
                    break;
                case KeyEvent.ACTION_UP:
                    event_name="BUTTON UP";
                    break;
                default:
                    event_name="BUTTON UNKNOWN";
                    break;
            }

            // Defaults to the numeric key code; only the five keys below get a readable name.
            String keyName=keyCode+"";

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:{
                    keyName="RIGHT";
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:{
                    keyName="LEFT";
                    break;
                }
                case KeyEvent.KEYCODE_DEL:{
                    keyName="DEL";
                    break;
                }
                case KeyEvent.KEYCODE_SEARCH:{
                    keyName="SEARCH";
                    break;
                }
                case KeyEvent.KEYCODE_BACK:{
                    keyName="BACK";
                    break;
                }
                default:
                    break;
            }

            String debugString = "Event : [" +
                    event_name + "] CODE : [" +
                    keyName + "] : " +
                    ((EditText)v).getText();
            Common.DebugLog.debug("EditText", debugString);

            // Only the release of Enter commits the address, so one key press does not trigger the
            // download twice.
            if ((KeyEvent.ACTION_UP == event.getAction()) &&
                (KeyEvent.KEYCODE_ENTER == keyCode)) {

                ipAddress = null;
                ipAddress = new String("");
                for (int i = 0; i < 3; i++) {
                    ipAddress += ipEditTexts[i].getText().toString() + ".";
                }
                ipAddress += ipEditTexts[3].getText().toString();

                // With no selected category the committed address is ignored.
                if (null != deviceStatus) {

                    if (0 != ipAddress.compareTo("0.0.0.0")) {
                        // The state is set to WAIT before updateViews so the progress layout
                        // appears and Back is disabled for the whole download.
                        state = STATE_WAIT;
                        updateViews();
                        // Disconnect Connection
                        communication.disconnect();
                        // The old connection is dropped before a new device is queried.
                        communication.updateDescription();
                        // Save current category on MemoryController
                        memoryController.setSelectedCategory(deviceStatus.categoryNumber);
                        // Cancels any download still running so only the new request reports back.
                        downLoadDescription.cancel();
                        try {
                            // Start downloading description
                            downloadCallback =
                                    callbackTarget.getClass().getMethod("CallBackFinishDownLoad_FromOtherClass",
                                            TargetDeviceInfo.class);
                            downLoadDescription.setCallback(callbackTarget, downloadCallback);
                            downLoadDescription.startDownLoad(ipAddress, deviceStatus.deviceDescriptions);
                        } catch (Exception e) {
                            downloadCallback = null;
                            // Callback Download
                            CallBackFinishDownLoad_FromOtherClass(null);
                        }
                    } else {
                        if (null != editedInfo) {
                            editedInfo.ipAddress = null;
                            editedInfo.ipAddress = ipAddress;
                        }
                        // Only a category that was on manual addressing has a manual connection to
                        // drop.
                        if (eSettingIpAddress.IP_ADDRESS_MANUAL == deviceStatus.ipAddressSetting) {
                            // Disconnect
                            communication.disconnect();
                            communication.updateDescription();
                        }

                        // The address is reset to automatic without any download, so state stays
                        // BASE and the screen closes below.
                        memoryController.resetToAutoAddress(deviceStatus.categoryNumber);
                        // update UI(LeftCover)
                        updateViews();
                        // The screen is only closed here when the state is still BASE.
                        // closeIfIdle does nothing otherwise.
                        markDirty();
                        closeIfIdle();
                    }
                }
            }
            // Returning false lets the EditText go on handling every key.
            return false;
        }
    };

    /**
     * InputFilter in IP address input TextView
     */
    InputFilter ipFieldFilter = new InputFilter() {
        // Replaces the focused field's text with the given string. The pass-through filter is
        // swapped in first so that setText and append are not themselves filtered by this filter;
        // the octet filter is restored afterwards.
        private void setFocusedDigit(String in) {
            if (null != ipEditTexts) {
                for(int i=0;i<4;i++){
                    if(ipEditTexts[i].isFocused()){

                        ipEditTexts[i].setFilters(new InputFilter[]{passThroughFilter});

                        ipEditTexts[i].setText("");
                        ipEditTexts[i].append(in);

                        ipEditTexts[i].setFilters(new InputFilter[]{ipFieldFilter});
                        break;
                    }
                }
            }
        }
        // Focus wraps around: from the fourth field it goes back to the first, since (3+1)%4 is 0.
        private void moveFocusNext() {
            if (null != ipEditTexts) {
                for (int i=0;i<4;i++) {
                    if (ipEditTexts[i].isFocused()) {
                        ipEditTexts[(i+1)%4].requestFocus();
                        break;
                    }
                }
            }
        }

        // Rules: non-digit input is rejected with a toast; a deletion that empties the field
        // leaves "0"; a field holding "0" is replaced by the typed digit rather than appended to;
        // a value above 255 or longer than three digits is refused and focus moves on.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Check IP Format
            if (!source.toString().matches("[0-9]*")) {
                // Not Number
                if (null != inputToast) {
                    // The toast is created once in onCreate and reused; it is null after
                    // onDestroy.
                    inputToast.show();
                }
                // Returning "" drops the typed characters, leaving the field unchanged.
                return "";
            }
            else if (source.toString().equals("")) {
                // Check Erase
                if (dest.toString().length() <= dend-dstart) {
                    setFocusedDigit("0");
                    // Deleting from a field that already holds "0" moves focus to the previous
                    // field; (i+3)%4 sends the first field back to the fourth.
                    if (0 == dest.toString().compareTo("0") && null != ipEditTexts) {
                        for (int i=0; i<4; i++) {
                            if (ipEditTexts[i].isFocused()) {
                                // Move Focus
                                ipEditTexts[(i+3)%4].requestFocus();
                                break;
                            }
                        }
                    }
                }
                // An empty source with a partial deletion returns "", so the deletion itself goes
                // through.
                return "";
            }
            // Check Top = "0" (Value = 0 cn't ad)
            if (("0").equals(dest.toString())) {
                // A field holding "0" is overwritten, so typing 7 gives "7", not "07".
                setFocusedDigit(source.toString());
                return "";
            }
            else {
                boolean move = false;
                String destStr = dest.toString();
                // Builds the text the field would hold after the edit, e.g. dest "25" with the
                // cursor at 2 and source "5" gives "255".
                String wkStart = destStr.substring(0, dstart);
                String wkEnd = destStr.substring(dend);
                destStr = wkStart + source.toString() + wkEnd;
                // The length check comes first and short-circuits, so parseInt never sees more
                // than three digits. "255" is accepted, written and, being three digits, moves
                // focus; "256" or "1234" is refused and only moves focus.
                if (destStr.length() <= 3 && Integer.parseInt(destStr) < 256) {
                    setFocusedDigit(destStr);
                    if (3 <= destStr.length()) {
                        move = true;
                    }
                }
                else {
                    move = true;
                }
                if (move) {
                    moveFocusNext();
                    return "";
                }
            }

            // Reached only when the proposed value is below 256 and shorter than three digits.
            return source;
        }
    };

    /**
     * InputFilter in IP address input EditText(pass through)
     */
    InputFilter passThroughFilter = new InputFilter() {
        // Accepts everything. It is installed only while the code itself writes octet text,
        // between the setFilters calls.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return source;
        }
    };

    /**
     * @see BaseActivity#onSleep()
     */
    @Override
    final protected void onSleep() {
        // Outside demo mode, going to sleep sets the controller's paused and modified flags.
        super.onSleep();
        if (!memoryController.demoMode){
            memoryController.paused = true;
            memoryController.modified = true;
        }
    }

    /**
     * @see BaseActivity#onBackground()
     */
    @Override
    final protected void onBackground() {
        // Same flag update as onSleep, for the app going to the background.
        super.onBackground();
        if (!memoryController.demoMode){
            memoryController.paused = true;
            memoryController.modified = true;
        }
    }

    /**
     * Close this screen when no process is running.
     */
    final void closeIfIdle() {
        // Requests to close during WAIT or CONFIRM are ignored, so the screen cannot close while a
        // download or connection is pending. The transition is set before finish and applied after
        // it.
        if (state == STATE_BASE) {
            setPendingTransition(5);
            finish();
            applyTransition();
        }
    }

    /**
     * Control the leftcover.
     */
    final void updateViews() {

        // dash decides whether the detail fields are reset to "-----" and is cleared only when
        // editedInfo is shown. focus decides whether the soft keyboard is popped up.
        boolean dash = true;
        boolean focus = false;

        // The control partial Leftcover
        if (state == STATE_BASE) {
            // BASE is the only state with the overlay hidden and the back button enabled.
            progressLayout.setVisibility(View.INVISIBLE);
            // Control the display of the Title Bar, Back button
            setBackEnabled(true);
        }
        else {
            // State == STATE_WAIT or STATE_CONFIRM
            setBackEnabled(false);
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (state == STATE_WAIT) {
            if (!manualInput) {
                // In WAIT the automatic layout shows dashes for the address; manual mode keeps the
                // typed address in the fields.
                ipAddressView.setText("-----");
            }
            else {
                if (ipAddress != null) {
                    // The split takes a regex, so the dot is escaped. Only an address with exactly
                    // four parts is written back, one part per field.
                    String[] splitAddr = this.ipAddress.split("\\.");
                    if ( splitAddr != null && splitAddr.length == 4) {
                        for(int i=0; i<4; i++) {
                            this.ipEditTexts[i].setFilters(new InputFilter[] { passThroughFilter });
                            this.ipEditTexts[i].setText(splitAddr[i]);
                            this.ipEditTexts[i].setFilters(new InputFilter[] { ipFieldFilter });

                        }
                    }
                }
                else {

                    // Edit
                    // Control the IP Address of UP
                    for(int i=0; i<4; i++) {
                        this.ipEditTexts[i].setFilters(new InputFilter[] { passThroughFilter });
                        this.ipEditTexts[i].setText("0");
                        this.ipEditTexts[i].setFilters(new InputFilter[] { ipFieldFilter });
                    }
                }
            }
        }
        else {
            // BASE and CONFIRM show editedInfo when there is one.
            if (editedInfo != null){
                String model = editedInfo.modelName;
                if (Common.logLevel == 0) {
                    // At log level 0 only the text before the first "/" is shown, e.g. "ABC/123"
                    // becomes "ABC".
                    String[] splitModel = model.split("/");
                    model = splitModel[0];
                }
                Integer port = editedInfo.portNumber;

                if (!manualInput) {
                    ipAddressView.setText(editedInfo.ipAddress);
                }
                else {
                    String[] splitAddr = editedInfo.ipAddress.split("\\.");
                    if ( splitAddr != null && splitAddr.length == 4) {
                        for(int i=0; i<4; i++) {
                            this.ipEditTexts[i].setFilters(new InputFilter[] { passThroughFilter });
                            this.ipEditTexts[i].setText(splitAddr[i]);
                            this.ipEditTexts[i].setFilters(new InputFilter[] { ipFieldFilter });
                        }
                    }

                    // Add
                    if (focusPending) {
                        if (null != deviceStatus && !memoryController.containsDevice(deviceStatus.categoryNumber, editedInfo)) {
                            if (this.ipEditTexts[0].isFocusable()) {
                                // Focus clear
                                this.ipEditTexts[0].requestFocus();
                                focusPending = false;
                                focus = true;
                            }
                        }
                    }
                }
                modelView.setText(model);
                friendlyNameView.setText(editedInfo.friendlyName);
                macView.setText(editedInfo.macAddress);
                portView.setText(port.toString());
                dash = false;
            }
            else {
                // With no device, manual mode resets all four fields to "0" and focuses the first,
                // while automatic mode shows dashes.
                if (manualInput) {
                    // Edit
                    // Control the IP Address of UP
                    for(int i=0; i<4; i++) {
                        this.ipEditTexts[i].setFilters(new InputFilter[] { passThroughFilter });
                        this.ipEditTexts[i].setText("0");
                        this.ipEditTexts[i].setFilters(new InputFilter[] { ipFieldFilter });
                    }
                    if (this.ipEditTexts[0].isFocusable()) {
                        // Focus clear
                        this.ipEditTexts[0].requestFocus();
                        focus = true;
                    }
                }
                else {
                    ipAddressView.setText("-----");
                }
            }
        }

        // Delete the item display the leftcover
        if (dash) {
            modelView.setText("-----");
            friendlyNameView.setText("-----");
            macView.setText("-----");
            portView.setText("-----");
        }

        if (focus) {
            // Software Keyboard Show
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) {}
                    if (resumed) {
                        if (null != inputMethodManager) {
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Cancel the edit after the error dialog is closed.
     */
    private void cancelInput() {
        // Precondition: deviceStatus is non-null, since this runs only from the error dialog that
        // the callbacks open. focusPending makes the refresh refocus the first field. If the
        // edited device is not known to the category, its addressing goes back to automatic.
        focusPending = true;
        state = STATE_BASE;
        updateViews();
        if (!memoryController.containsDevice(deviceStatus.categoryNumber, editedInfo)) {
            deviceStatus.ipAddressSetting = eSettingIpAddress.IP_ADDRESS_AUTO;
        }
        // Update
        markDirty();
    }

    /**
     * Save and update the information status.
     */
    final void markDirty() {
        // Sets the controller's connected and enabled flags; called before the screen closes and
        // after a cancelled edit.
        memoryController.connected = true;
        memoryController.enabled = true;
    }

    /**
     * Processing end device information
     *
     * @param target post-download device information
     */
    public void CallBackFinishDownLoad_FromOtherClass(TargetDeviceInfo target) {

        // Unregisters first, so a later download does not call back into this screen.
        if (null != downloadCallback) {
            downLoadDescription.unregisterCallback(callbackTarget, downloadCallback);
            downloadCallback = null;
        }

        TargetDeviceInfo wkInfo = null;
        boolean resFlag = false;

        // A null target means the download failed. A placeholder is built holding the typed
        // address, port 8102, serviceVersion -1 and "????" in the text fields.
        if (null != target) {
            wkInfo = target.copy();
            resFlag = true;
        }
        else {
            wkInfo = new TargetDeviceInfo();
            wkInfo.modelName = "????";
            wkInfo.friendlyName = "????";
            wkInfo.ipAddress = this.ipAddress;
            wkInfo.macAddress = "????";
            wkInfo.deviceId = "????";
            wkInfo.location = "????";
            wkInfo.portNumber = 8102;
            wkInfo.serviceVersion = -1;
        }

        if (null != editedInfo) {
            editedInfo = null;
        }

        editedInfo = wkInfo.copy();

        // A device the category does not contain is an error. The message is chosen this way:
        // manual IP disabled gives the Wi-Fi message with C1001; a failed download gives C6113; a
        // downloaded but not controllable device gives C6114. The format "%1$03d" pads 1 to "001".
        if (!memoryController.containsDevice(deviceStatus.categoryNumber, editedInfo)) {

            errorTitle = getString(R_string__network_error_title());
            errorMessage = "";
            if (!memoryController.isManualIpEnabled()) {

                String errorCodeStr = "C1" + String.format("%1$03d", 1);
                errorMessage += getString(R_string__wifi_error_message());
                errorMessage += "\n\n(Error Code : " + errorCodeStr + ")";
            }
            else {

                if (!resFlag) {
                    String errorCodeStr = "C6" + String.format("%1$03d", 113);
                    errorMessage += getString(R_string__target_fail_connect_message());
                    errorMessage += "\n\n(Error Code : " + errorCodeStr + ")";
                }
                else {
                    String errorCodeStr = "C6" + String.format("%1$03d", 114);
                    errorMessage += getString(R_string__target_not_controllable_message());
                    errorMessage += "\n\n(Error Code : " + errorCodeStr + ")";
                }
            }

            // Posted through the handler so the dialog is shown on the handler's looper thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    customDialog.showDialog(0, errorTitle, errorMessage, "OK");
                }
            });
        }
        else {

            // On success the category is reset, the found device is stored as its manual device,
            // the state becomes CONFIRM and the addressing is marked MANUAL, all before the
            // connection starts.
            memoryController.resetToAutoAddress(deviceStatus.categoryNumber);

            // Add
            deviceStatus.manualIpDevice = editedInfo.copy();
            state = STATE_CONFIRM;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });

            // Set ipAddress Mode = MANUAL
            deviceStatus.ipAddressSetting = eSettingIpAddress.IP_ADDRESS_MANUAL;

            try {
                // Looked up the same way as the download callback. If the lookup, registration or
                // start throws, the connection callback is called directly, which then reads the
                // status code.
                connectCallback = callbackTarget.getClass().getMethod("CallBackStartConnect_FromOtherClass");
                communication.registerCallback(callbackTarget, connectCallback, 0);
                communication.startConnect(deviceStatus.categoryNumber);
            } catch (Exception e) {
                connectCallback = null;
                // Callback Connect
                CallBackStartConnect_FromOtherClass();
            }
        }
    }

    /**
     * Connection results from other class.
     */
    public void CallBackStartConnect_FromOtherClass() {

        // Unregisters first, so this callback runs once per connection attempt.
        if (null != connectCallback) {
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // The work has ended, so the state returns to BASE and the first field gets focus again on
        // the next refresh.
        focusPending = true;

        // State to a base
        state = STATE_BASE;

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateViews();

                // Status 0 is success: flags are set and, with state already BASE, the screen
                // closes. Status 1 shows the Wi-Fi message, any other nonzero status the
                // connection-failure message, and both append the text from getErrorText.
                int errorCode = communication.getStatusCode(deviceStatus.categoryNumber);
                if (0 != errorCode) {

                    errorTitle = getString(R_string__network_error_title());
                    errorMessage = "";
                    if (1 == errorCode) {
                        errorMessage += getString(R_string__wifi_error_message());
                    }
                    else {
                        errorMessage += getString(R_string__target_fail_connect_message());
                    }

                    errorMessage += "\n\n" + communication.getErrorText();

                    customDialog.showDialog(0, errorTitle, errorMessage, "OK");
                }
                else {
                    // update
                    markDirty();
                    closeIfIdle();
                }
            }
        });
    }

    /**
     * @see BaseActivity#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // The back button closes the screen only when idle. While the error dialog is showing,
        // only its OK button acts, by dismissing the dialog and cancelling the edit; other clicks
        // go to the base class only when no dialog is showing.
        if (v == getBackButton()) {
            closeIfIdle();
        }
        else {
            if (null != customDialog.getDialog() && customDialog.getDialog().isShowing()) {
                if (v == customDialog.getPositiveButton()) {
                    customDialog.dismiss();
                    cancelInput();
                }
            }
            else {
                super.onClick(v);
            }
        }
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every collaborator is a shared instance, so the selected category, the device and the
        // flags are shared with the rest of the app.
        memoryController = MemoryController.getInstance();

        communication = Communication.getInstance();
        downLoadDescription = DownLoadDescription.getInstance();

        deviceStatus = memoryController.currentCategory;
        deviceInfo = memoryController.currentDevice;
        // The controller's verified flag chooses between the read-only layout and the four-field
        // manual layout.
        manualInput = memoryController.verified;

        // Layout to inflate
        if (!manualInput) {
            setupTitleBarRes(R_layout__layout_setting_device_detail(), R_string__setting_detail());
            // Get the UI object
            ipAddressView = (TextView)findViewById(R_id__txtDetailIpaddress());
            ipEditTexts = null;
        }
        else {
            setupTitleBarRes(R_layout__layout_setting_device_detail_manual_ip(), R_string__setting_detail());
            ipAddressView = null;
            // Four fields, one per octet. Each is made focusable and gets keyListener, which
            // commits the address on Enter.
            ipEditTexts = new EditText[4];
            ipEditTexts[0] = (EditText)findViewById(R_id__EditTextSettingManualIP01());
            ipEditTexts[1] = (EditText)findViewById(R_id__EditTextSettingManualIP02());
            ipEditTexts[2] = (EditText)findViewById(R_id__EditTextSettingManualIP03());
            ipEditTexts[3] = (EditText)findViewById(R_id__EditTextSettingManualIP04());

            for (int i=0;i<4;i++) {
                ipEditTexts[i].setFocusable(true);
                ipEditTexts[i].setFocusableInTouchMode(true);
                ipEditTexts[i].setOnKeyListener(keyListener);
            }
        }

        // Get the UI object
        modelView = (TextView)findViewById(R_id__txtDetailModel());
        friendlyNameView = (TextView)findViewById(R_id__txtDetailFriendlyName());
        macView = (TextView)findViewById(R_id__txtDetailMac());
        portView = (TextView)findViewById(R_id__txtDetailPort());
        progressLayout = (ViewGroup)findViewById(R_id__relativeLayoutSettingPselProgress());

        // Created once and centered, then reused for every rejected non-digit key.
        inputToast = Toast.makeText(this, R_string__str_number_input_toast(), Toast.LENGTH_SHORT);
        inputToast.setGravity(Gravity.CENTER, 0, 0);

        if (manualInput) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        else {
            inputMethodManager = null;
        }

        // The reflection lookups run against this object's runtime class.
        callbackTarget = this;

        handler = new Handler();

        // With no current device, editedInfo stays null and updateViews shows dashes or zeroed
        // fields.
        if (null != deviceInfo) {
            editedInfo = deviceInfo.copy();
        }
        else {
            editedInfo = null;
        }
        // The first updateViews in manual mode places focus on the first field.
        focusPending = true;

        // Reflection methods variable initialize
        connectCallback = null;
        downloadCallback = null;
    }

    /**
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        // Unregister connectCallback
        if (null != connectCallback) {
            // Callbacks still registered are removed so the shared Communication and
            // DownLoadDescription no longer hold this activity.
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // Unregister downloadCallback
        if (null != downloadCallback) {
            downLoadDescription.unregisterCallback(callbackTarget, downloadCallback);
            downloadCallback = null;
        }

        // Cancel the toast
        if (inputToast != null) {
            inputToast.cancel();
            inputToast = null;
        }

        // Software Keyboard Hide
        if (inputMethodManager != null) {
            // inputMethodManager is non-null only in manual mode, so ipEditTexts exists whenever
            // this runs.
            inputMethodManager.hideSoftInputFromWindow(ipEditTexts[0].getWindowToken(),0);
            inputMethodManager = null;
        }

        // Variable release
        callbackTarget = null;
        // References are cleared last, after every step that still uses them.
        ipAddress = null;
        editedInfo = null;
        deviceInfo = null;
        deviceStatus = null;
        errorTitle = null;
        errorMessage = null;
        handler = null;
        downLoadDescription = null;
        communication = null;
        memoryController = null;

        super.onDestroy();
    }

    /**
     * @see BaseActivity#onKey(DialogInterface, int, KeyEvent)
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Back on the error dialog acts like its OK button: it dismisses the dialog and cancels
        // the edit.
        if (dialog == customDialog.getDialog() && keyCode == KeyEvent.KEYCODE_BACK) {
            // Cancel the dialog
            customDialog.dismiss();
            // Cancel the edit
            cancelInput();
            return true;
        }
        return false;
    }

    /**
     * @see BaseActivity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Invalide the HardKey UP in accordance with ON button control
        if (keyCode == KeyEvent.KEYCODE_BACK && state != STATE_BASE) {
            // The hardware Back key is consumed in WAIT and CONFIRM, matching the disabled back
            // button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @see Activity#onPause()
     */
    @Override
    protected void onPause() {

        super.onPause();

        // Clearing resumed stops a pending keyboard thread from showing the keyboard after the
        // screen leaves.
        resumed = false;

        // Unregister connectCallback
        if (null != connectCallback) {
            // A download or connection still running while the screen is paused no longer reports
            // back to it.
            communication.unregisterCallback(callbackTarget, connectCallback, 0);
            connectCallback = null;
        }

        // Unregister downloadCallback
        if (null != downloadCallback) {
            downLoadDescription.unregisterCallback(callbackTarget, downloadCallback);
            downloadCallback = null;
        }

        // Cancel the toast
        if (null != inputToast) {
            // The toast is kept for reuse after a resume, unlike in onDestroy, where it is also
            // released.
            inputToast.cancel();
        }

        // Software Keyboard Hide
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(ipEditTexts[0].getWindowToken(),0);
        }
    }

    /**
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Each resume forces BASE, so an operation cut off by a pause cannot leave Back disabled,
        // and the views are redrawn from editedInfo.
        resumed = true;
        state = STATE_BASE;

        updateViews();
    }

    // resources (layouts, ids, strings) provided by subclasses
    /** Abstract of layout_setting_device_detail_manual_ip */
    protected abstract int R_layout__layout_setting_device_detail_manual_ip();
    /** Abstract of layout_setting_device_detail */
    protected abstract int R_layout__layout_setting_device_detail();
    /** Abstract of setting_detail */
    protected abstract int R_string__setting_detail();
    /** Abstract of txtDetailIpaddress */
    protected abstract int R_id__txtDetailIpaddress();
    /** Abstract of txtDetailModel */
    protected abstract int R_id__txtDetailModel();
    /** Abstract of txtDetailFriendlyName */
    protected abstract int R_id__txtDetailFriendlyName();
    /** Abstract of txtDetailMac */
    protected abstract int R_id__txtDetailMac();
    /** Abstract of txtDetailPort */
    protected abstract int R_id__txtDetailPort();
    /** Abstract of relativeLayoutSettingPselProgress */
    protected abstract int R_id__relativeLayoutSettingPselProgress();
    /** Abstract of str_number_input_toast */
    protected abstract int R_string__str_number_input_toast();
    /** Abstract of EditTextSettingManualIP01 */
    protected abstract int R_id__EditTextSettingManualIP01();
    /** Abstract of EditTextSettingManualIP02 */
    protected abstract int R_id__EditTextSettingManualIP02();
    /** Abstract of EditTextSettingManualIP03 */
    protected abstract int R_id__EditTextSettingManualIP03();
    /** Abstract of EditTextSettingManualIP04 */
    protected abstract int R_id__EditTextSettingManualIP04();
    /** Abstract of network_error_title */
    protected abstract int R_string__network_error_title();
    /** Abstract of target_not_controllable_message */
    protected abstract int R_string__target_not_controllable_message();
    /** Abstract of target_fail_connect_message */
    protected abstract int R_string__target_fail_connect_message();
    /** Abstract of wifi_error_message */
    protected abstract int R_string__wifi_error_message();
}
