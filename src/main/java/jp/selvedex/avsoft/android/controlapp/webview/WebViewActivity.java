/*
 * Hosts a local HTML user interface in a WebView and connects it to native networking, version-up
 * checks and modal dialogs, as an abstract activity whose subclasses supply the resource ids.
 * Native events reach the page through runScript, which posts a load task onto the UI thread, and
 * the page calls back through the JSInterface object exposed under the name "android". Callbacks
 * are reflected Method handles: they are registered with Communication and CheckVersionUp in
 * onResume and removed in onPause, so they arrive only while the activity is in front. Only one
 * dialog is shown at a time: alertCategory records the visible one and pendingAlerts queues
 * others. onClick handles the pressed button for that category, then either clears the queue or
 * shows the next alert.
 */
package jp.selvedex.avsoft.android.controlapp.webview;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.common.Common.eScreenState;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.CheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.eStatusCheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.DownloadController;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * Subclasses provide only the R_ accessors below; layout inflation, dialogs, callbacks and the
 * script bridge are shared here.
 */
public abstract class WebViewActivity extends BaseActivity {
	
	/**
	 * When set, onDestroy re-runs BaseActivity.initServices after the base class teardown has
	 * finished.
	 */
	boolean finishOnDestroy = false;
	/**
	 * Created in onCreate, so alert tasks and network alerts must not be posted through it before
	 * the activity is created.
	 */
	Handler handler;
	
	WebView webView;
	/**
	 * True from onResume until onPause or launchPushController; every showAlert case returns false
	 * without a dialog while this is false.
	 */
	boolean resumed = false;
	/**
	 * Bit set returned by CheckVersionUp.checkVersionUpResult and reset to 0 on each resume; bits
	 * 0x40, 0x10, 0x100 and 0x200 select which alert appears and which lines it lists.
	 */
	private int versionCheckFlags = 0;
	
	/**
	 * notifyAppState forwards a state to the page only while this equals
	 * WEBVIEW_STATE_LOADED_OTHER_PAGE.
	 */
	eStateWebView webViewState = eStateWebView.WEBVIEW_STATE_UNLOAD;
	
	/**
	 * Category of the dialog on screen, or CONTROL_ALERT_CATEGORY_DELIMIT when none; onClick
	 * ignores clicks and showNextAlert dequeues only while it is DELIMIT.
	 */
	eAlertCategory alertCategory = eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT;
	
	/**
	 * Untyped list of AlertInfoClass entries, consumed front first by showNextAlert; cleared on
	 * resume, on pause and after any decisive button press.
	 */
	ArrayList pendingAlerts = new ArrayList();
	
	/**
	 * selectedCategory captured at onResume and written back by
	 * FinishDemoModeSetting_FromOtherClass, so the demo-mode detour reconnects to the category
	 * chosen before it.
	 */
	private int savedProductId = -1;
	
	/**
	 * Each handle is non-null exactly while it is registered with its service. Handles are found
	 * by name with getMethod, so the matching public methods must keep these names and parameter
	 * lists.
	 */
	Method httpGetMethod = null;
	private Method receiveCommandMethod = null;
	private Method networkAlertMethod = null;
	private Method versionCheckMethod = null;
	private Method finishDemoSettingMethod = null;
	private Method finishDemoConnectMethod = null;
	Method finishEasyProductSelMethod = null;
	
	private MemoryController memoryController = null;
	private DownloadController downloadController = null;

	
//===============================================================================
// throw user event
//===============================================================================
	/**
	 * @param event screen events
	 * @retval -
	 */
	final void showScreen(Common.eScreenState event) {		
		// Set ahead of every startScreen call in the switch; launchPushController uses 0 instead.
		setPendingTransition(2);

		// Each setting case starts the settings activity first and then, depending on the data in
		// MemoryController, starts deeper selection screens in order after it.
		switch(event) {
		case SCREEN_STATE_SETTING:
			startScreen(getActivityClass__SettingActivity());
			break;
		case SCREEN_STATE_SETTING_SELECT_CATEGORY:
			startScreen(getActivityClass__SettingActivity());
			// Category selection is added only for more than one category: with 1 category only
			// settings opens, with 3 the category screen follows it.
			if( MemoryController.getInstance().categoryStatuses.size() > 0 ){
				if(MemoryController.getInstance().categoryStatuses.size() > 1){
					MemoryController.getInstance().busy = false;
					startScreen(getActivityClass__SettingSelectCategoryActivity());
				}
			}
			break;
		case SCREEN_STATE_SETTING_SELECT_TARGET:
			startScreen(getActivityClass__SettingActivity());
				if( MemoryController.getInstance().categoryStatuses.size() > 0 ){
					if(MemoryController.getInstance().categoryStatuses.size() > 1){
						MemoryController.getInstance().busy = false;
						startScreen(getActivityClass__SettingSelectCategoryActivity());
					}
					// The selected category is resolved after the optional category screen. A null
					// status means the product screen is not started and currentCategory keeps its
					// old value.
					DeviceCategoryStatus status = MemoryController.getInstance().findCategoryStatus( 
													MemoryController.getInstance().selectedCategory );
					if( status != null ){
						MemoryController.getInstance().stale = false;
						MemoryController.getInstance().currentCategory = status;
						startScreen(getActivityClass__SettingSelectProductActivity());
					}
				}
				break;
		case SCREEN_STATE_SETTING_SELECT_SERVER:
			startScreen(getActivityClass__SettingActivity());
			// Region selection needs loaded base info with at least one server; otherwise only the
			// settings screen opens.
			if( MemoryController.getInstance().baseInfo != null ){
				if(MemoryController.getInstance().baseInfo.servers.size() > 0){
					startScreen(getActivityClass__SettingSelectRegionActivity());
				}
			}
			break;
		case SCREEN_STATE_DOWNLOAD:
			startScreen(getActivityClass__DownloadActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * @param alert id
	 * @param text that has parameter
	 * @retval true : displayed alert, false not displayed alert
	 */
	boolean showAlert(eAlertCategory alertid, String param ) {
		// Reports whether a dialog was actually shown. The result also sets alertCategory, so a
		// false return leaves no alert marked as visible.
		boolean retAlert = false;
		switch (alertid) {
			case CONTROL_ALERT_CATEGORY_NETWORK_ERROR:
			{
				if(resumed){
					
					String title = getString(R_string__network_error_title());
					String message = "";
					if(MemoryController.getInstance().isManualIpEnabled()){
						message += getString(R_string__communication_error_message());
					}else{
						message += getString(R_string__wifi_error_message());
					}
					// Communication's own error text follows the localized message after a blank
					// line.
					message += "\n\n" + Communication.getInstance().getErrorText();
					
					customDialog.show(0, title, message, getString(R_string__setting_select_product()), getString(R_string__demo_mode()), "OK");
					retAlert = true;
				}
				break;
			}
			case CONTROL_ALERT_CATEGORY_GET_INFO_ERROR:
			{
				if(resumed){
					
					String title = getString(R_string__network_error_title());
					String message = "";
					String code = "";
					if(MemoryController.getInstance().isManualIpEnabled()){
						message += getString(R_string__communication_error_message());
						// %1$03d pads to three digits, so the code reads "C7113" with manual IP
						// enabled and "C1001" otherwise.
						code = "C7" + String.format("%1$03d", 113);
					}else{
						message += getString(R_string__wifi_error_message());
						code = "C1" + String.format("%1$03d", 1);
					}
					message += "\n\n(Error Code : " + code + ")";
					
					// Left, center and right buttons map in onClick to product selection, demo
					// mode and retry.
					customDialog.show(0, title, message, getString(R_string__setting_select_product()), getString(R_string__demo_mode()), getString(R_string__retry()));
					retAlert = true;
				}
				break;
			}
			case CONTROL_ALERT_CATEGORY_XML_DELETE_SETTING:
				if(resumed){
					String title = getString(R_string__delete_setting_alert_title());
					
					String msg = getString(R_string__delete_setting_alert_message()) + "\n";
					// Extra lines are appended per flag bit: the product-selection label when 0x40
					// is set, the region-selection label when 0x10 is set.
					if( 0x0 != ( 0x40 & versionCheckFlags ) ){
						msg += "\n" + getString(R_string__setting_select_product());
					}
					if( 0x0 != ( 0x10 & versionCheckFlags ) ){
						msg +=  "\n" + getString(R_string__setting_select_region());
					}
					
					customDialog.show(0, title, msg, "OK");
					retAlert = true;
				}
				break;
			// Both version-up categories show the same dialog; they differ only in what onClick
			// does with the buttons.
			case CONTROL_ALERT_CATEGORY_XML_HTML_VERSION_UP:
				if(resumed){
					customDialog.show(0, getString(R_string__html_new_version_title()),
							getString(R_string__html_new_version_message()),
							getString(R_string__download()), getString(R_string__cancel()) );
					retAlert = true;
				}
				break;
			case CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_VERSION_UP:
				if(resumed){
					customDialog.show(0, getString(R_string__html_new_version_title()),
							getString(R_string__html_new_version_message()),
							getString(R_string__download()), getString(R_string__cancel()) );
					retAlert = true;
				}
				break;
			case CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_DOWNLOAD:
				if(resumed){
					customDialog.show(0, getString(R_string__html_first_file_title()),
							getString(R_string__time_caution_message()),
							getString(R_string__download()), getString(R_string__cancel()) );
					retAlert = true;
				}
				break;
			case CONTROL_ALERT_CATEGORY_USER_ACTION:
				if(resumed){
					String title = null;
					String message = null;
					int typeBtn = 0;
					// param holds '&'-separated key=value pairs in fixed order: title, message,
					// button count, then one label per button. For example
					// "t=Hi&m=Go?&n=2&a=Yes&b=No" gives a two-button dialog labelled Yes and No. A
					// pair that doesn't split into exactly two parts leaves its value null or the
					// count 0, and a non-numeric count makes parseInt throw NumberFormatException.
					String[] contentList = param.split("&");
					if(3 <= contentList.length){
						String[] contentOut = null;
						contentOut = contentList[0].split("=");
						if( 2 == contentOut.length ){
							title = contentOut[1];
						}
						contentOut = contentList[1].split("=");
						if( 2 == contentOut.length ){
							message = contentOut[1];
						}
						contentOut = contentList[2].split("=");
						if( 2 == contentOut.length ){
							typeBtn = Integer.parseInt(contentOut[1]);
						}
						
						String[] contentBtn0 = null;
						String[] contentBtn1 = null;
						String[] contentBtn2 = null;

						// The list needs 3 + typeBtn entries and every label pair must be well
						// formed; any other count, or a short list, shows nothing and returns
						// false.
						switch(typeBtn){
						case 1:
							if(4 <= contentList.length){
								contentBtn0 = contentList[3].split("=");
								if( 2 == contentBtn0.length ){
									customDialog.show(0, title, message, contentBtn0[1]);
									retAlert = true;
								}
							}
							break;
						case 2:
							if(5 <= contentList.length){
								contentBtn0 = contentList[3].split("=");
								contentBtn1 = contentList[4].split("=");
								if( 2 == contentBtn0.length && 2 == contentBtn1.length){
									customDialog.show(0, title, message, contentBtn0[1], contentBtn1[1]);
									retAlert = true;
								}
							}
							break;
						case 3:
							if(6 <= contentList.length){
								contentBtn0 = contentList[3].split("=");
								contentBtn1 = contentList[4].split("=");
								contentBtn2 = contentList[5].split("=");
								if( 2 == contentBtn0.length && 2 == contentBtn1.length && 2 == contentBtn2.length){
									customDialog.show(0, title, message, contentBtn0[1], contentBtn1[1], contentBtn2[1]);
									retAlert = true;
								}
							}
							break;
						}
					}
				}

				break;
		case CONTROL_ALERT_CATEGORY_DELIMIT:
			break;
		default:
			break;
		}

		// onClick reads alertCategory to decide what the pressed button means, so it has to match
		// what is actually on screen.
		if ( retAlert ) {
			alertCategory = alertid;
		}else{
			alertCategory = eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT;
		}

		return retAlert;
	}

	/**
	 * Passes the content URI of the bundled Index.html through runScript, the same path used for
	 * javascript: URLs. Clearing needsRefresh makes the next onResume send app state 3 instead of
	 * reloading.
	 */
	private void loadIndexPage( ) {
		runScript( FileManager.getInstance().getContentUri("HTML/basic/Index.html" ) );
		MemoryController.getInstance().needsRefresh = false;
	}
	
	/**
	 * notify app state
	 * @param app state enum id
	 * @retval -
	 */
	private void notifyAppState(int state) {
		// States sent from this class are 0 on background, 1 on sleep and 3 on a resume without
		// reload; any other page state drops them silently.
		Log.d("AppState", state+"");
		if(eStateWebView.WEBVIEW_STATE_LOADED_OTHER_PAGE == webViewState) {
			String script = "javascript:NativeAppStateChange('"+state+"')";
			runScript(script);
		}
	}

	/**
	 * @brief send script to web view
	 * @param script for send to web view
	 * @retval -
	 */
	void runScript( final String script ) {
		// Posting through runOnUiThread lets callers on other threads use this; on the UI thread
		// the task runs at once.
		runOnUiThread(new LoadUrlTask(this, script));
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	static String escapeJsString(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: a'b\c becomes a\'b\\c. Null is returned unchanged.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	void showSelectCategoryScreen() {
		setPendingTransition(2);
		// Unlike showScreen, no settings screen is started first, ready is set instead of clearing
		// busy, and nothing happens with one category or none.
		if( MemoryController.getInstance().categoryStatuses.size() > 1 ){
			MemoryController.getInstance().ready = true;
			startScreen(getActivityClass__SettingSelectCategoryActivity());
		}
	}

	void launchPushController() {
		// Runs only while no activity transition is counted. The explicit intent carries the
		// current class name and the clear-top and single-top flags as extras.
		if( Common.activityTransitionCount <= 0 ){
		    String classname = getComponentName().getClassName();
		    Intent intent = new Intent("jp.selvedex.avsoft.android.pushcon.VIEW_PU");
		    intent.setComponent(new ComponentName(getPackageName(), "jp.selvedex.avsoft.android.pushcon.PushConActivity"));
		    intent.putExtra("EXTRA_RETURNCOMPOENENT", classname);
		    intent.putExtra("EXTRA_INTENTFLAG",
		    		Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    PackageManager packageManager = getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    // Communication is disconnected and resumed cleared only when the target activity
		    // resolves, so no alerts appear during the handoff; otherwise the attempt is only
		    // logged.
		    if( resolveInfo != null ){
		    	Communication.getInstance().disconnect();
		    	resumed = false;
		    	setPendingTransition(0);
		    	startActivity(intent);
		    	applyTransition();
		    }else{
		    	Common.DebugLog.debug("+PU+", "Start +PU+ Activity (Return : " + classname + ")" );
		    }
		}
	}

	/**
	 * Runs the base class background handling without notifying the page.
	 */
	void callSuperOnBackground() {
		// onBackground is final here and also sends app state 0 to the page; this path runs only
		// the base class handling.
		super.onBackground();
	}

	//=============================================================================== 
	// network control 
	//===============================================================================
	public void ReceiveCommand_FromOtherClass(final String commandLine) {
		// Empty lines are dropped. The command is URL-encoded and '+' is replaced with %20 so
		// spaces arrive as %20 and quotes cannot end the double-quoted literal: A B" becomes
		// A%20B%22.
		if(commandLine.length() > 0) {
			Common.DebugLog.debug("Pio:Rcv", commandLine + ":" + this.webViewState);
			String script = "javascript:ReceiveCommand(\""+URLEncoder.encode(commandLine).replaceAll("\\+","%20")+"\")";
			runScript(script);
		}
	}
	public void ResponseHttpGet_FromOtherClass( String output ) {
		// The listener is removed and the handle cleared before forwarding, so each request gets
		// one response. The output is encoded the same way as commands, and the page function is
		// named ResponceHttpGet.
		Log.d("ResponceHttpGet", ""+output);
		DownloadController.getInstance().removeGenericListener(this, httpGetMethod);
		httpGetMethod = null;
		String script = "javascript:ResponceHttpGet(\""+URLEncoder.encode(output).replaceAll("\\+","%20")+"\")";
		runScript(script);
	}
	private void startDemoModeSetting() {
		// Only the first queued network-error alert is dropped, so choosing demo mode doesn't
		// bring that alert back.
		for (int ii = 0; ii < pendingAlerts.size(); ii++) {
			AlertInfoClass alertClass = (AlertInfoClass)pendingAlerts.get(ii);
			if( eAlertCategory.CONTROL_ALERT_CATEGORY_NETWORK_ERROR == alertClass.category ){
				pendingAlerts.remove(ii);
				break;
			}
		}		
		// Starts a two-step chain. FinishDemoModeSetting_FromOtherClass is registered under index
		// 0 before notifyWifiState, and when called it registers
		// FinishDemoModeConnect_FromOtherClass to handle the connection result. Any exception
		// leaves the handle null.
		try {
			finishDemoSettingMethod = getClass().getMethod("FinishDemoModeSetting_FromOtherClass");
			Communication.getInstance().registerCallback(WebViewActivity.this, finishDemoSettingMethod, 0 );
			Communication.getInstance().notifyWifiState( true, false );
		} catch (Exception e) {
			finishDemoSettingMethod = null;
		}
	}
	
	private void goToSelectionScreen() {
		// Routes by category count: more than one opens category selection, exactly one goes
		// straight to the target path, none opens plain settings.
		if(MemoryController.getInstance().categoryStatuses.size() > 1) {
			showScreen( Common.eScreenState.SCREEN_STATE_SETTING_SELECT_CATEGORY);
		}else if(MemoryController.getInstance().categoryStatuses.size() == 1) {
			showScreen( Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
		}else{
			showScreen( Common.eScreenState.SCREEN_STATE_SETTING);
		}
	}

	public void CallBackNetworkAlert_FromOtherClass() {
		// The alert task is posted to the handler from onCreate rather than run inside the
		// Communication callback.
		handler.post( new NetworkErrorAlertTask(this) );		
	}

	public void FinishDemoModeSetting_FromOtherClass() {
		// One-shot: the handle is unregistered with the same index 0 it was registered with before
		// the next step starts.
		if(finishDemoSettingMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishDemoSettingMethod, 0);
			finishDemoSettingMethod = null;
		}
		// Restores the category captured at resume, so the connection goes back to that category
		// and not to one chosen during demo setup.
		MemoryController.getInstance().selectedCategory = savedProductId;
		try {
			finishDemoConnectMethod = getClass().getMethod("FinishDemoModeConnect_FromOtherClass");
			Communication.getInstance().registerCallback(WebViewActivity.this, finishDemoConnectMethod, 0);
			Communication.getInstance().startConnect( MemoryController.getInstance().selectedCategory );
		} catch (Exception e) {
			finishDemoConnectMethod = null;
		}
	}
	public void FinishDemoModeConnect_FromOtherClass() {
		if(finishDemoConnectMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishDemoConnectMethod, 0);
			finishDemoConnectMethod = null;
		}
		// Status 0 for the selected category reloads the index page; any other status sends the
		// user to the selection screens.
		if( Communication.getInstance().getStatusCode( MemoryController.getInstance().selectedCategory ) == 0){
			loadIndexPage();
		}else{
			goToSelectionScreen();
		}
	}

	public void FinishEasyProductSelConnect_FromOtherClass() {
		if(finishEasyProductSelMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishEasyProductSelMethod, 0);
			finishEasyProductSelMethod = null;
		}
		// Same outcome as the demo-connect callback, reached after a version-up dialog is
		// cancelled and the connection finishes.
		if( Communication.getInstance().getStatusCode( MemoryController.getInstance().selectedCategory ) == 0){
			loadIndexPage();
		}else{
			goToSelectionScreen();
		}
	}

	public void NotifyFinishBaseXmlVersionUpCheck_FromOtherClass() {
		handleVersionUpResult();
	}
	
	final void showNextAlert() {	
		// Runs only while no dialog is visible. Entries are removed whether or not they show, so a
		// queue [A, B] where A can't be shown drops A and then shows B.
		if ( eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT == alertCategory ) {
			boolean shown = false;
			while ( 0 < pendingAlerts.size() && !shown ) {
				AlertInfoClass alertClass = (AlertInfoClass)pendingAlerts.get(0);
				shown = showAlert( alertClass.category,  alertClass.message);
				pendingAlerts.remove(0);
			}
		}
	}
	
	//===============================================================================
	// framework methods 
	//===============================================================================
	@Override
	protected final void onSleep() {
		super.onSleep();
		// Sleep sends app state 1 to the page after the base class handling.
		notifyAppState(1);
	}

	@Override
	protected final void onWake() {
		super.onWake();
	}

	@Override
	protected final void onBackground() {
		super.onBackground();
		notifyAppState(0);
	}

	@Override
	protected final void onForeground() {
		super.onForeground();
	}

	@Override
	public void onClick(View v) {
		
		// nButton stays -1 when a press doesn't navigate away; in that case the queue continues
		// with showNextAlert, and otherwise it is cleared.
		if ( eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT != alertCategory ) {
			int nButton = -1;
			switch(alertCategory){
			case CONTROL_ALERT_CATEGORY_USER_ACTION:
			{
				customDialog.dismiss();
				int selectedButton;
				// Maps the pressed view to the index passed to the page's SelectAlertButton:
				// three-button left, center, right give 0, 1, 2; two-button left, right give 0, 1;
				// the single button or any other view gives 0.
				if(v == customDialog.getThreeButtonLeft()){
					selectedButton = 0;
				}else if(v == customDialog.getThreeButtonCenter()){
					selectedButton = 1;
				}else if(v == customDialog.getThreeButtonRight()){
					selectedButton = 2;
				}else if(v == customDialog.getTwoButtonLeft()){
					selectedButton = 0;
				}else if(v == customDialog.getTwoButtonRight()){
					selectedButton = 1;
				}else{
					selectedButton = 0;
				}
				runScript( "javascript:SelectAlertButton(" + selectedButton + ")" );
				break;
			}
			case CONTROL_ALERT_CATEGORY_NETWORK_ERROR:
				customDialog.dismiss();
				// Left goes to target selection and clears the queue; center enters demo mode and
				// lets the queue continue; right just closes the dialog.
				if(v == customDialog.getThreeButtonLeft()){
					showScreen( Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
					nButton = 0;
				}else if(v == customDialog.getThreeButtonCenter()){
					startDemoModeSetting();
				}else{
					customDialog.getThreeButtonRight();
				}
				break;
			case CONTROL_ALERT_CATEGORY_GET_INFO_ERROR:
				customDialog.dismiss();
				if(v == customDialog.getThreeButtonLeft()){
					showScreen( Common.eScreenState.SCREEN_STATE_SETTING_SELECT_TARGET);
					nButton = 0;
				}else if(v == customDialog.getThreeButtonCenter()){
					startDemoModeSetting();
				}else if(v == customDialog.getThreeButtonRight()){
					// Right is the retry button, which reloads the index page and so repeats the
					// information request.
					loadIndexPage();
				}
				break;
			case CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_VERSION_UP:
				customDialog.dismiss();
				// The pending update is applied before checking the button, so it takes effect
				// whichever button is pressed.
				CheckVersionUp.getInstance().applyUpdate();
				if(v == customDialog.getTwoButtonLeft()){
					Communication.getInstance().startConnect( MemoryController.getInstance().selectedCategory );
					showScreen(Common.eScreenState.SCREEN_STATE_DOWNLOAD);
					nButton = 0;
				}else if(v == customDialog.getTwoButtonRight()){
					// Cancel still connects, but completion goes through
					// FinishEasyProductSelConnect_FromOtherClass, which loads the index page or
					// the selection screens.
					try {
						finishEasyProductSelMethod = WebViewActivity.class.getMethod("FinishEasyProductSelConnect_FromOtherClass");
						Communication.getInstance().registerCallback(WebViewActivity.this, finishEasyProductSelMethod, 0);
						Communication.getInstance().startConnect( MemoryController.getInstance().selectedCategory );
					} catch (Exception e) {
						finishEasyProductSelMethod = null;
					}
					nButton = 1;
				}else{
					nButton = -1;
				}
				break;
			case CONTROL_ALERT_CATEGORY_EASY_SEL_HTML_DOWNLOAD:
				customDialog.dismiss();
				CheckVersionUp.getInstance().applyUpdate();
				if(v == customDialog.getTwoButtonLeft()){
					Communication.getInstance().startConnect( MemoryController.getInstance().selectedCategory );
					showScreen(Common.eScreenState.SCREEN_STATE_DOWNLOAD);
					nButton = 0;
				}else if(v == customDialog.getTwoButtonRight()){
					goToSelectionScreen();
					nButton = 1;
				}else{
					nButton = -1;
				}
				break;
			case CONTROL_ALERT_CATEGORY_XML_DELETE_SETTING:
				customDialog.dismiss();
				CheckVersionUp.getInstance().applyUpdate();
				if(v == customDialog.getSingleButton()){
					showScreen( Common.eScreenState.SCREEN_STATE_SETTING);
					nButton = 0;
				}else{
					nButton = -1;
				}
				break;
			case CONTROL_ALERT_CATEGORY_XML_HTML_VERSION_UP:
				customDialog.dismiss();
				CheckVersionUp.getInstance().applyUpdate();
				if(v == customDialog.getTwoButtonLeft()){
					showScreen( Common.eScreenState.SCREEN_STATE_DOWNLOAD);
					nButton = 0;
				}else{
					nButton = -1;
				}
				break;
			default:
				break;
			}
			// Reset before the queue step so that showNextAlert, which only acts on DELIMIT, can
			// display the next alert.
			alertCategory = eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT;
			
			if( -1 != nButton ) {
				pendingAlerts.clear();
			}else{
				showNextAlert();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R_layout__layout_webview());
		
		// Created on the thread running onCreate, so posted alert tasks run on the UI thread.
		handler = new Handler();

		webView = (WebView) findViewById(R_id__webViewWebView());
		WebSettings webSettings = webView.getSettings();
		// JavaScript runs the bundled page, file access lets it load local content, and saved
		// passwords, saved form data and zoom are turned off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);

		{
			// DOM storage uses a "webstorage" folder under the app's private files directory.
			String dbDir = getFilesDir().getAbsolutePath() + File.separator + "webstorage";
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabasePath(dbDir);
		}
		

		// Exposes JSInterface to page script as window.android; together with runScript this forms
		// the two-way bridge.
		webView.addJavascriptInterface(new JSInterface(this), "android");    

		webView.setWebViewClient(new CustomWebViewClient(this));
		webView.setWebChromeClient(new ChromeClient(this));
		
		// needsRefresh forces the first onResume to load the index page.
		MemoryController.getInstance().needsRefresh = true;
		MemoryController.getInstance().loaded = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( finishOnDestroy ) {
			BaseActivity.initServices();
		}
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consumes the back key on the custom dialog so back cannot close it; other keys and other
		// dialogs pass through.
		return dialog == customDialog.getDialog() && keyCode == KeyEvent.KEYCODE_BACK;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to the page as TapDeviceButton("Return") and always consumed, so only the
		// page decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			runScript( "javascript:TapDeviceButton(\"Return\")" );
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// resumed is cleared first so alerts posted late are not shown. Any visible dialog is
		// dismissed and the queue emptied, because resume starts from an empty queue.
		resumed = false;
		if(customDialog.getDialog() != null) {
			if (customDialog.getDialog().isShowing()) {
				customDialog.dismiss();
				alertCategory = eAlertCategory.CONTROL_ALERT_CATEGORY_DELIMIT;
			}
		}
		pendingAlerts.clear();
		
		// Each handle is unregistered with the same index it was registered with (2 for commands,
		// 1 for network alerts, 0 for connection steps) and then cleared.
		if( receiveCommandMethod != null ){
			Communication.getInstance().unregisterCallback(WebViewActivity.this, receiveCommandMethod, 2);
			receiveCommandMethod = null;
		}
		if( networkAlertMethod != null ){
			Communication.getInstance().unregisterCallback(WebViewActivity.this, networkAlertMethod, 1);
			networkAlertMethod = null;
		}
		if(finishDemoSettingMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishDemoSettingMethod, 0);
			finishDemoSettingMethod = null;
		}
		if(finishDemoConnectMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishDemoConnectMethod, 0);
			finishDemoConnectMethod = null;
		}
		
		if(finishEasyProductSelMethod != null ) {
			Communication.getInstance().unregisterCallback(WebViewActivity.this, finishEasyProductSelMethod, 0);
			finishEasyProductSelMethod = null;
		}
		
		if(versionCheckMethod != null) {
			CheckVersionUp.getInstance().removeCallback(WebViewActivity.this, versionCheckMethod);
			versionCheckMethod = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Captures the current category for the demo-mode restore. An exception in the try skips
		// the registrations that follow it.
		savedProductId = MemoryController.getInstance().selectedCategory;
		resumed = true;
		pendingAlerts.clear();
		try {
			receiveCommandMethod = getClass().getMethod("ReceiveCommand_FromOtherClass", String.class);
			Communication.getInstance().registerCallback(WebViewActivity.this, receiveCommandMethod, 2);
			
			networkAlertMethod = getClass().getMethod("CallBackNetworkAlert_FromOtherClass");
			Communication.getInstance().registerCallback(WebViewActivity.this, networkAlertMethod, 1);

			versionCheckFlags = 0;
			versionCheckMethod = getClass().getMethod("NotifyFinishBaseXmlVersionUpCheck_FromOtherClass");
			CheckVersionUp.getInstance().setCallback(WebViewActivity.this, versionCheckMethod);
		} catch (Exception e) {

		}
		
		// A version-up download that finished while the activity was away is handled now by
		// starting VersionCheckThread.
		if( CheckVersionUp.getInstance().status == eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_DOWNLOAD ){
			new VersionCheckThread(this).start();
		}
		
		// A pending refresh hides and clears the view, then reloads the index page; otherwise the
		// loaded page only gets app state 3.
		if (MemoryController.getInstance().needsRefresh) {
			webView.setVisibility(View.INVISIBLE);	
			webView.clearView();
			loadIndexPage();
		}else {
			notifyAppState(3);
		}
	}
	
//===============================================================================
// abstract methods for platform 
//===============================================================================
	abstract protected int R_layout__layout_webview();
	/**
	 * Subclasses return their own layout, view and string resource ids; the layout must contain a
	 * WebView under the id returned here.
	 */
	abstract protected int R_id__webViewWebView();

	abstract protected int R_string__wifi_error_message();
	abstract protected int R_string__delete_setting_alert_title();
	abstract protected int R_string__delete_setting_alert_message();
	abstract protected int R_string__html_new_version_title();
	abstract protected int R_string__html_new_version_message();
	abstract protected int R_string__html_first_file_title();
	abstract protected int R_string__download();
	abstract protected int R_string__cancel();
	abstract protected int R_string__language();
	abstract protected int R_string__setting_select_product();
	abstract protected int R_string__setting_select_region();
	abstract protected int R_string__network_error_title();
	abstract protected int R_string__communication_error_message();
	abstract protected int R_string__time_caution_message();
	abstract protected int R_string__demo_mode();
	abstract protected int R_string__retry();
	abstract protected int R_string__app_version_name();
	
//===============================================================================
// methods for platform 
//===============================================================================
	final void handleVersionUpResult(){
		// The flags are stored for showAlert. Bit 0x40 posts the delete-setting alert, otherwise
		// 0x100 or 0x200 posts the version-up alert. Either alert defers applyUpdate to onClick,
		// while a result with none of these bits applies it at once.
		versionCheckFlags = CheckVersionUp.getInstance().checkVersionUpResult();
		if( 0x0 != (0x40 & versionCheckFlags) ){
			handler.post(new DeleteSettingAlertTask(this));		
		}else if( 0x0 != (0x100 & versionCheckFlags) ||
				0x0 != (0x200 & versionCheckFlags) ){
			handler.post(new VersionUpAlertTask(this));		
		}else{
			CheckVersionUp.getInstance().applyUpdate();
		}
	}
}
