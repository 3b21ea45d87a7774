/*
 * An abstract settings screen whose concrete subclass supplies every layout, view and string ID.
 * From it the user can switch demo mode, open the region, product or version screens, or leave
 * through a back action that either prompts for a download or returns to the control screen,
 * depending on the HTML version status. Results from Communication and CheckVersionUp come back
 * through public methods that are looked up by name, registered in onCheckedChanged or onResume
 * and removed in onPause. Dialogs are shown through customDialog, and their button presses return
 * to onClick, where they are dispatched on the stored dialog type. Work from background callbacks
 * reaches the UI through the handler created in onCreate.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.lang.reflect.Method;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eHtmlVersionStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eScreenState;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.download.CheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.download.eStatusCheckVersionUp;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

public abstract class SettingActivity extends BaseActivity implements OnCheckedChangeListener
{
	/**
	 * Dialog type codes passed to customDialog and read back with getDialogType in onClick;
	 * settingsScreenType is not a dialog but the bound in showAlert below which dialogShowing is
	 * set.
	 */
	private final int deleteSettingDialogType = 0;
	private final int firstDownloadDialogType = 1;
	private final int newVersionDialogType = 2;
	private final int resetAllDialogType = 3;
	private final int settingsScreenType = 4;

	/**
	 * Written by the demo-mode callback and read later inside a posted runnable; it is false when
	 * no category is selected (selectedCategory below zero).
	 */
	boolean demoModeApplied;
	/**
	 * Stops onVersionUpCheckDone from consuming a version result and stacking its alert over a
	 * dialog that is already open; it is cleared in onResume and whenever a dialog button is
	 * handled.
	 */
	private boolean dialogShowing;
	/**
	 * Bit flags from checkVersionUpResult: 64 adds the product hint and 16 adds the region hint to
	 * the delete-setting alert.
	 */
	private int selectedOptionFlags;
	private ImageButton productButton;
	private ImageButton regionButton;
	private ImageButton versionInfoButton;
	private ImageButton resetButton;
	private RadioButton demoOffButton;
	private RadioButton demoOnButton;
	private RadioGroup demoModeGroup;
	private ViewGroup resetLayout;

	private MemoryController memoryController = null;
	private Communication communication = null;
	private CheckVersionUp versionChecker = null;
	private Handler handler;
	/**
	 * The registered callback methods are kept so that exactly those can be unregistered later;
	 * null means nothing is registered.
	 */
	private Method demoModeCallback = null;
	private Method versionUpCallback = null;

	/**
	 * Each hook returns a resource ID from the concrete subclass, and this class reaches its views
	 * and strings only through them.
	 */
	protected abstract int R_layout__layout_setting();
	protected abstract int R_id__ImageButtonSettingSelectRegion();
	protected abstract int R_id__ImageButtonSettingProduct();
	protected abstract int R_id__radioGroupSettingDemoMode();
	protected abstract int R_id__radioSettingDemoOff();
	protected abstract int R_id__radioSettingDemoOn();
	protected abstract int R_id__ImageButtonSettingShowVersion();
	protected abstract int R_id__ImageButtonSettingReset();
	protected abstract int R_id__RelativeLayoutSettingReset();
	protected abstract int R_string__setting_title();
	protected abstract int R_string__demo_mode();
	protected abstract int R_string__delete_setting_alert_title();
	protected abstract int R_string__delete_setting_alert_message();
	protected abstract int R_string__setting_select_product();
	protected abstract int R_string__setting_select_region();
	protected abstract int R_string__html_new_version_title();
	protected abstract int R_string__html_new_version_message();
	protected abstract int R_string__html_first_file_title();
	protected abstract int R_string__time_caution_message();
	protected abstract int R_string__charge_caution_message();
	protected abstract int R_string__cancel();
	protected abstract int R_string__download();
	protected abstract int R_string__retry();

	/**
	 * Every state first sets pending transition 2. For CONTROL with loaded set, this screen only
	 * finishes and applies the transition; otherwise WebViewActivity replaces it. Any other state
	 * does nothing more.
	 */
	private void navigateToScreen(eScreenState screenState)
	{
		setPendingTransition(2);
		switch (screenState)
		{
			case SCREEN_STATE_OPENING:
			{
				replaceScreen(getActivityClass__BootActivity());
			}
				break;
			case SCREEN_STATE_DOWNLOAD:
			{
				startScreen(getActivityClass__DownloadActivity());
				finish();
			}
				break;
			case SCREEN_STATE_CONTROL:
			{
				if (!memoryController.loaded)
				{
					replaceScreen(getActivityClass__WebViewActivity());
				}
				else
				{
					finish();
					applyTransition();
				}
			}
				break;
			default:
				break;
		}
	}

	private void showControlIfAvailable()
	{
		// Only POSSIBLE_VERSION_UP and LATEST_VERSION move to control; any other status, such as
		// NEED_FIRST_DOWNLOAD, leaves the screen as it is.
		eHtmlVersionStatus versionStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
		switch (versionStatus)
		{
			case HTML_STATUS_POSSIBLE_VERSION_UP:
			case HTML_STATUS_LATEST_VERSION:
			{
				navigateToScreen(eScreenState.SCREEN_STATE_CONTROL);
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (group == demoModeGroup)
		{
			boolean demoMode = false;
			if (checkedId == R_id__radioSettingDemoOn())
			{
				demoMode = true;
			}

			// No request is sent when the checked value already matches the stored mode, so the
			// setChecked calls in onResume do not start a round trip.
			if (demoMode != memoryController.demoMode)
			{
				try
				{
					// The callback is found by its public name and registered under id 0 before
					// the change is sent. If the lookup or the call throws, the callback runs
					// directly, so the flow still reaches product selection.
					Method method = getClass().getMethod("FinishDemoModeSetting_FromOtherClass");
					demoModeCallback = method;
					communication.registerCallback(this, method, 0);
					communication.notifyWifiState(demoMode, false);
				}
				catch (Exception e)
				{
					demoModeCallback = null;
					FinishDemoModeSetting_FromOtherClass();
				}
			}

		}
	}

	@Override
	public void onClick(View view)
	{
		// The title-bar back button and the hardware back key both end in handleHtmlStatus.
		if (view == getBackButton())
		{
			handleHtmlStatus();
		}
		else
		{
			if (view == regionButton)
			{
				setPendingTransition(4);
				startScreen(getActivityClass__SettingSelectRegionActivity());
			}
			else
			{
				if (view == productButton)
				{
					navigateToSelection(false);
				}
				else
				{
					if (view == versionInfoButton)
					{
						setPendingTransition(4);
						startScreen(getActivityClass__SettingVersionInfoActivity());
					}
					else
					{
						if (view == resetButton)
						{
							showAlert(resetAllDialogType);
						}
						else
						{
							// Any other view counts as a dialog button only while a dialog is
							// showing; the type and whether the positive button was pressed are
							// read before dismiss.
							if ((customDialog.getDialog() != null) && (customDialog.getDialog().isShowing()))
							{
								int type = customDialog.getDialogType();
								boolean positiveClicked = view == customDialog.getPositiveButton();

								customDialog.dismiss();
								dialogShowing = false;

								switch (type)
								{
									// A negative press on the first-download dialog just closes
									// it.
									case firstDownloadDialogType:
									{
										if (positiveClicked)
										{
											downloadOrShowControl();
											return;
										}
									}
										break;
									case newVersionDialogType:
									{
										if (positiveClicked)
										{
											downloadOrShowControl();
										}
										else
										{
											showControlIfAvailable();
										}

									}
										break;
									case resetAllDialogType:
									{
										// Disconnects before wiping and saving memory, clears
										// initialized, then restarts from the boot screen.
										if (positiveClicked)
										{
											communication.disconnect();
											memoryController.resetAll();
											memoryController.saveFlash(this);
											memoryController.initialized = false;
											navigateToScreen(eScreenState.SCREEN_STATE_OPENING);
										}
									}
										break;
									default:
										break;
								}
							}
							else
							{
								super.onClick(view);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		memoryController = MemoryController.getInstance();
		communication = Communication.getInstance();
		versionChecker = CheckVersionUp.getInstance();

		setupTitleBarRes(R_layout__layout_setting(), R_string__setting_title());

		productButton = (ImageButton) findViewById(R_id__ImageButtonSettingProduct());
		productButton.setOnClickListener(this);

		regionButton = (ImageButton) findViewById(R_id__ImageButtonSettingSelectRegion());
		regionButton.setOnClickListener(this);

		demoModeGroup = (RadioGroup)findViewById(R_id__radioGroupSettingDemoMode());
		demoModeGroup.setOnCheckedChangeListener(this);
		demoOffButton = (RadioButton) findViewById(R_id__radioSettingDemoOff());
		demoOnButton = (RadioButton) findViewById(R_id__radioSettingDemoOn());

		versionInfoButton = (ImageButton) findViewById(R_id__ImageButtonSettingShowVersion());
		versionInfoButton.setOnClickListener(this);

		resetLayout = (ViewGroup) findViewById(R_id__RelativeLayoutSettingReset());
		resetButton = (ImageButton) findViewById(R_id__ImageButtonSettingReset());
		resetButton.setOnClickListener(this);
		// The reset row is visible only when testModeFlag is positive; INVISIBLE still keeps its
		// space in the layout.
		if (Common.testModeFlag > 0)
		{
			resetLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			resetLayout.setVisibility(View.INVISIBLE);
		}

		// Created on the UI thread, so posted runnables run there.
		handler = new Handler();
	}

	@Override
	protected void onDestroy()
	{
		// Callbacks were already removed in onPause, which runs before onDestroy.
		versionChecker = null;
		communication = null;
		memoryController = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed; while the category is not connected it does nothing,
		// matching the disabled back button set in onResume.
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		if (isConnected())
		{
			 handleHtmlStatus();
		}
		return true;
	}

	private boolean isConnected()
	{
		// Connected means a status code of 0 for the selected category.
		return communication.getStatusCode(memoryController.selectedCategory) == 0;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (demoModeCallback != null)
		{
			communication.unregisterCallback(this, demoModeCallback, 0);
			demoModeCallback = null;
		}
		if (versionUpCallback != null)
		{
			versionChecker.removeCallback(this, versionUpCallback);
			versionUpCallback = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!isConnected())
		{
			setBackEnabled(false);
		}
		else
		{
			setBackEnabled(true);
		}
		// Checking a radio button fires onCheckedChanged, but the value matches demoMode, so
		// nothing is sent.
		if (memoryController.demoMode)
		{
			demoOnButton.setChecked(true);
		}
		else
		{
			demoOffButton.setChecked(true);
		}

		dialogShowing = false;
		selectedOptionFlags = 0;

		try
		{
			// If this lookup or registration fails, the exception is swallowed and
			// versionUpCallback stays null, so no version result arrives by callback.
			Method method = getClass().getMethod("NotifyFinishBaseXmlVersionUpCheck_FromOtherClass");
			versionUpCallback = method;
			versionChecker.setCallback(this, method);
		}
		catch (Exception e)
		{
		}

		// A check that finished while the screen was paused is handled now on a worker thread;
		// onVersionUpCheckDone posts its UI work through handler.
		if (versionChecker.status == eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_DOWNLOAD)
		{
			new Thread()
			{
				public void run()
				{
					onVersionUpCheckDone();
				}
			}.start();
		}
	}

	private void downloadOrShowControl()
	{
		eHtmlVersionStatus versionStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
		// Any status other than LATEST_VERSION, e.g. NEED_FIRST_DOWNLOAD or POSSIBLE_VERSION_UP,
		// opens the download screen.
		boolean shouldDownload = eHtmlVersionStatus.HTML_STATUS_LATEST_VERSION != versionStatus;
		if (shouldDownload)
		{
			navigateToScreen(eScreenState.SCREEN_STATE_DOWNLOAD);
		}
		else
		{
			navigateToScreen(eScreenState.SCREEN_STATE_CONTROL);
		}
	}

	/**
	 * Runs on a worker or callback thread. applyUpdate is called whenever no dialog is showing.
	 * Flags 80 (64|16) show an alert with both hints, flags 16 only the region hint, and flags 0
	 * return with no alert.
	 */
	final void onVersionUpCheckDone()
	{
		if (!dialogShowing)
		{
			selectedOptionFlags = versionChecker.checkVersionUpResult();
			versionChecker.applyUpdate();
			// Flag 64 asks to select the product again, flag 16 the region
			if ((selectedOptionFlags & 64) == 0)
			{
				if ((selectedOptionFlags & 16) == 0)
				{
					return;
				}
			}
			handler.post(new Runnable()
			{
				public void run()
				{
					showAlert(deleteSettingDialogType);
				}
			});
		}
	}

	private void showAlert(int type)
	{
		switch (type)
		{
			case resetAllDialogType:
			{
				String title = "Reset All Settings!!";
				String message = "すべての設定が初期化され、Downloadしたファイルも削除されます。\n(Debug用のボタンで正式版では非表示となります)";

				String okButton = "OK";
				String cancelButton = getString(R_string__cancel());

				customDialog.showConfirmDialog(resetAllDialogType, title, message, okButton, cancelButton);
			}
				break;

			case deleteSettingDialogType:
			{
				String title = getString(R_string__delete_setting_alert_title());
				// The message ends with a newline and each hint adds another, so the hints appear
				// after a blank line.
				String message = getString(R_string__delete_setting_alert_message()) + "\n";

				if ((selectedOptionFlags & 64) != 0)
				{
					message = message + "\n" + getString(R_string__setting_select_product());
				}

				if ((selectedOptionFlags & 16) != 0)
				{
					message = message + "\n" + getString(R_string__setting_select_region());
				}

				String okButton = "OK";

				customDialog.showOkDialog(deleteSettingDialogType, title, message, okButton);
			}
				break;

			case firstDownloadDialogType:
			{
				String title = getString(R_string__html_first_file_title());

				String message = getString(R_string__time_caution_message()) + "\n" + getString(R_string__charge_caution_message());
				String positiveButton = getString(R_string__download());
				String negativeButton = getString(R_string__cancel());

				customDialog.showConfirmDialog(firstDownloadDialogType, title, message, positiveButton, negativeButton);
			}
				break;

			case newVersionDialogType:
			{
				String title = getString(R_string__html_new_version_title());

				String message = getString(R_string__html_new_version_message());
				String positiveButton = getString(R_string__download());
				String negativeButton = getString(R_string__cancel());

				customDialog.showConfirmDialog(newVersionDialogType, title, message, positiveButton, negativeButton);
			}
				break;
		}

		// Only dialog types, all below settingsScreenType, mark a dialog as showing.
		if (type < settingsScreenType)
		{
			dialogShowing = true;
		}
	}

	private void navigateToSelection(boolean isBusy)
	{
		// More than one category opens the category screen with busy set. Exactly one resolves
		// currentCategory, sets stale and opens the product screen. Zero opens nothing, though
		// pending transition 4 is already set.
		int count = memoryController.categoryStatuses.size();
		setPendingTransition(4);
		if (count > 1)
		{
			memoryController.busy = isBusy;
			startScreen(getActivityClass__SettingSelectCategoryActivity());
		}
		else
		{
			if (count == 1)
			{
				memoryController.stale = isBusy;
				memoryController.currentCategory = memoryController.findCategoryStatus(memoryController.selectedCategory);
				startScreen(getActivityClass__SettingSelectProductActivity());
			}
		}
	}

	private void handleHtmlStatus()
	{
		eHtmlVersionStatus versionStatus = memoryController.getHtmlVersionStatus(memoryController.selectedCategory);
		// Statuses not listed here leave the screen unchanged.
		switch (versionStatus)
		{
			case HTML_STATUS_NEED_FIRST_DOWNLOAD:
				showAlert(firstDownloadDialogType);
				break;
			case HTML_STATUS_POSSIBLE_VERSION_UP:
				showAlert(newVersionDialogType);
				break;
			case HTML_STATUS_LATEST_VERSION:
				showControlIfAvailable();
				break;
		}
	}

	/**
	 * Called by Communication or directly from the fallback path. It unregisters itself so it
	 * fires once per change, then posts navigation to the UI thread.
	 */
	public void FinishDemoModeSetting_FromOtherClass()
	{
		if (demoModeCallback != null)
		{
			communication.unregisterCallback(this, demoModeCallback, 0);
			demoModeCallback = null;
		}

		demoModeApplied = true;
		if (memoryController.selectedCategory < 0)
		{
			demoModeApplied = false;
		}

		handler.post(new Runnable()
		{
			public void run()
			{
				navigateToSelection(demoModeApplied);
			}
		});
	}

	/**
	 * The name must match the string looked up in onResume; a rename makes registration fail
	 * silently.
	 */
	public void NotifyFinishBaseXmlVersionUpCheck_FromOtherClass()
	{
		onVersionUpCheckDone();
	}
}
