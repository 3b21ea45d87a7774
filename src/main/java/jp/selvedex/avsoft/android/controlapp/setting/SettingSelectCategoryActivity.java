/*
 * Lists the device categories and connects a chosen one through the Communication singleton,
 * blocking taps and back while the connection runs. connectCategory sets connecting, registers
 * CallBackConnectTarget_FromOtherClass by reflection and starts the connect. The callback moves to
 * the main thread through handler, clears the busy state and refreshes the rows. It then shows an
 * error dialog, or checks the HTML status when the screen was opened from control.
 * MemoryController holds the shared state: the selected and current category, the ready flag read
 * in onCreate and the busy flag read in onResume. Dialog buttons come back through onClick, keyed
 * by dialog id.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * Category list. One row per memoryController.categoryStatuses entry: a stock row when the
 * category has a target device, a blank row otherwise. Tapping a stock row selects and connects
 * that category; a blank row or a detail button opens the product list of that category.
 * Subclasses supply every layout, view ID and string through the R_* methods.
 */
public abstract class SettingSelectCategoryActivity extends BaseActivity
{
	/**
	 * The screen layout and the IDs of its list, progress overlay and demo label, looked up once
	 * in onCreate.
	 */
	protected abstract int R_layout__layout_setting_select_category();
	protected abstract int R_id__listViewSelectCategory();
	protected abstract int R_id__relativeLayoutSettingPselProgress();
	protected abstract int R_id__textViewSettingPselDemoMode();

	/**
	 * Every row, stock or blank, must contain labelCategoryName and imageLineBottom, because
	 * getView sets both on every row; the mark, model label and detail button are looked up only
	 * in stock rows.
	 */
	protected abstract int R_layout__layout_setting_select_category_stock_cell();
	protected abstract int R_id__imageCheckMark();
	protected abstract int R_id__labelCategoryName();
	protected abstract int R_id__labelModelName();
	protected abstract int R_id__buttonDetail();
	protected abstract int R_id__imageLineBottom();

	protected abstract int R_layout__layout_setting_select_category_blank_cell();

	/**
	 * language is the key passed to getLocalizedString for category names, both here and in the
	 * page bridge.
	 */
	protected abstract int R_string__language();
	protected abstract int R_string__setting_select_product();
	protected abstract int R_string__network_error_title();
	protected abstract int R_string__wifi_error_message();
	protected abstract int R_string__target_fail_connect_message();
	protected abstract int R_string__html_first_file_title();
	protected abstract int R_string__time_caution_message();
	protected abstract int R_string__charge_caution_message();
	protected abstract int R_string__html_new_version_title();
	protected abstract int R_string__html_new_version_message();
	protected abstract int R_string__download();
	protected abstract int R_string__cancel();

	/**
	 * Dialog ids, read back through getDialogId to route button clicks.
	 */
	private final int connectErrorDialogType = 0;
	private final int firstDownloadDialogType = 1;
	private final int newVersionDialogType = 2;

	private ListView categoryListView;
	private ViewGroup progressLayout;
	private TextView demoModeLabel;
	private CategoryAdapter adapter;
	private Handler handler;
	/**
	 * Non-null while the completion callback is registered with Communication; the callback,
	 * onPause and the catch in connectCategory all clear it.
	 */
	private Method callbackMethod = null;
	private boolean connecting = false;		// true while a connect started here is running
	private boolean fromControl = false;		// opened from the control screen (memoryController.ready)
	/**
	 * Fetched in onCreate; the adapter and every click path read them, so none of them may run
	 * before onCreate.
	 */
	MemoryController memoryController = null;
	Communication communication = null;

	/**
	 * Rows read categoryStatuses directly, so notifyDataSetChanged is enough to follow a new
	 * selection, connect result or target device.
	 */
	private class CategoryAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater = LayoutInflater.from(SettingSelectCategoryActivity.this);

		@Override
		public int getCount()
		{
			return memoryController.categoryStatuses.size();
		}

		@Override
		public Object getItem(int position)
		{
			return memoryController.categoryStatuses.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			// Declaring two types lets the ListView pass getView only a convertView inflated for
			// the same type as the row being bound.
			return 2;
		}

		// 0: stock row (the category has a target device), 1: blank row
		@Override
		public int getItemViewType(int position)
		{
			// Must use the same target-device test as the inflate choice in getView; otherwise a
			// recycled blank row could be handed to a stock position and the model label lookup
			// would find nothing.
			return (null != memoryController.getTargetDevice(memoryController.categoryStatuses.get(position))) ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			DeviceCategoryStatus status = memoryController.categoryStatuses.get(position);
			TargetDeviceInfo targetInfo = memoryController.getTargetDevice(status);
			View view = convertView;
			// A non-null convertView is reused as is; its layout already matches, because
			// getItemViewType and the inflate choice below share one test.
			if(null == view)
			{
				view = inflater.inflate((null != targetInfo) ? R_layout__layout_setting_select_category_stock_cell()
						: R_layout__layout_setting_select_category_blank_cell(), null);
			}

			((TextView)view.findViewById(R_id__labelCategoryName())).setText(status.getLocalizedString(getString(R_string__language())));
			// Only the final row draws its bottom line.
			view.findViewById(R_id__imageLineBottom()).setVisibility((position >= getCount() - 1) ? View.VISIBLE : View.INVISIBLE);

			if(null != targetInfo)
			{
				// Same model label as the product list
				String label;
				// A null or empty friendly name falls back to the model: the full modelName when
				// logLevel is above 0, otherwise the name from getModelBaseName.
				if(null != targetInfo.friendlyName && targetInfo.friendlyName.length() > 0)
				{
					label = targetInfo.friendlyName;
				}
				else
				{
					label = (Common.logLevel > 0) ? targetInfo.modelName : targetInfo.getModelBaseName();
				}
				((TextView)view.findViewById(R_id__labelModelName())).setText(label);

				// The mark shows on the selected category while it connects and after it connected.
				boolean selected = status.categoryNumber == memoryController.selectedCategory
						&& (connecting || 0 == communication.getStatusCode(status.categoryNumber));
				// Status code 0 is read as connected; the connecting flag covers the time before
				// Communication has a result, so the mark moves as soon as a connect starts.
				view.findViewById(R_id__imageCheckMark()).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

				// The listener is set again on every bind because a recycled row can show a
				// different position; the final position captured here is the row now being bound.
				view.findViewById(R_id__buttonDetail()).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showProductScreen(position);
					}
				});
			}
			return view;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Taps are ignored while connecting.
			if(connecting)
			{
				return;
			}
			DeviceCategoryStatus status = memoryController.categoryStatuses.get(position);
			if(null == memoryController.getTargetDevice(status))
			{
				showProductScreen(position);
			}
			else
			{
				connectCategory(status.categoryNumber);
			}
		}
	};

	// 製品選択画面へ遷移する
	void showProductScreen(int position)
	{
		// Checked here as well because the detail button calls this directly and skips the check
		// in itemClickListener.
		if(connecting)
		{
			return;
		}
		memoryController.currentCategory = memoryController.categoryStatuses.get(position);
		memoryController.stale = false;
		setPendingTransition(4);
		startScreen(getActivityClass__SettingSelectProductActivity());
	}

	// カテゴリを選択して接続する
	void connectCategory(int categoryNumber)
	{
		// Set first, so the refresh below already marks the new selection and any tap or back that
		// follows is ignored.
		connecting = true;
		memoryController.setSelectedCategory(categoryNumber);
		communication.disconnect();
		progressLayout.setVisibility(View.VISIBLE);
		setBackEnabled(false);
		// Redraw now so the check mark moves to the new selection, since connecting makes selected
		// true for it.
		adapter.notifyDataSetChanged();

		try
		{
			// Looked up by name, so the callback must stay public with this name. If this fails,
			// the catch runs the completion callback directly.
			callbackMethod = getClass().getMethod("CallBackConnectTarget_FromOtherClass");
			communication.registerCallback(this, callbackMethod, 0);
			communication.startConnect(categoryNumber);
		}
		catch (Exception e)
		{
			// The callback runs even on failure, so connecting is cleared and the overlay hidden;
			// the status read there then decides whether an error dialog shows.
			callbackMethod = null;
			CallBackConnectTarget_FromOtherClass();
		}
	}

	// 接続処理完了時に呼ばれるCallBack関数
	public void CallBackConnectTarget_FromOtherClass()
	{
		// The registration is used once: it is removed before the work is handed over.
		if(callbackMethod != null)
		{
			communication.unregisterCallback(this, callbackMethod, 0);
			callbackMethod = null;
		}

		// Posted to the Handler created on the main thread in onCreate, so the view changes below
		// run there whichever thread invokes this callback.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				connecting = false;
				progressLayout.setVisibility(View.INVISIBLE);
				setBackEnabled(true);
				adapter.notifyDataSetChanged();

				memoryController.enabled = true;
				int errorCode = communication.getStatusCode(memoryController.selectedCategory);
				if(0 != errorCode)
				{
					// Status 1 gets the Wi-Fi message; all others get the connect-failure message.
					String message = getString((1 == errorCode) ? R_string__wifi_error_message() : R_string__target_fail_connect_message())
							+ "\n\n" + communication.getErrorText();
					// OK on this dialog only dismisses it: in onClick, connectErrorDialogType
					// matches neither branch, so nothing follows the reset.
					customDialog.show1ButtonDialog(connectErrorDialogType, getString(R_string__network_error_title()), message, "OK");
				}
				else if(fromControl)
				{
					// When the screen was not opened from control, a successful connect leaves it
					// open on the refreshed list.
					handleHtmlStatus();
				}
			}
		});
	}

	/**
	 * Only when opened from the control screen: no settings screen underneath offers the
	 * download, so this screen does. Other statuses leave this screen open.
	 */
	private void handleHtmlStatus()
	{
		switch (memoryController.getHtmlVersionStatus(memoryController.selectedCategory))
		{
			case HTML_STATUS_NEED_FIRST_DOWNLOAD:
				// The two download dialogs differ only in id and text; their Download (left) and
				// Cancel buttons are routed in onClick.
				customDialog.show2ButtonDialog(firstDownloadDialogType, getString(R_string__html_first_file_title()),
						getString(R_string__time_caution_message()) + "\n" + getString(R_string__charge_caution_message()),
						getString(R_string__download()), getString(R_string__cancel()));
				break;
			case HTML_STATUS_POSSIBLE_VERSION_UP:
				customDialog.show2ButtonDialog(newVersionDialogType, getString(R_string__html_new_version_title()),
						getString(R_string__html_new_version_message()),
						getString(R_string__download()), getString(R_string__cancel()));
				break;
			case HTML_STATUS_LATEST_VERSION:
				// The control screen underneath reloads, since setSelectedCategory set needsRefresh.
				closeScreen();
				break;
			default:
				break;
		}
	}

	/**
	 * Shared exit for back, for the latest-version status and for Cancel on the new-version
	 * dialog.
	 */
	private void closeScreen()
	{
		setPendingTransition(5);
		finish();
		applyTransition();
	}

	/**
	 * From the control screen, back does not close directly: it re-checks the HTML status, so a
	 * download prompt shows first, only the latest-version status closes, and any other status
	 * leaves back with no effect.
	 */
	private void goBack()
	{
		if(connecting)
		{
			return;
		}
		if(fromControl)
		{
			handleHtmlStatus();
		}
		else
		{
			closeScreen();
		}
	}

	//--------------------------------------------------
	// オーバーライド関数群
	//--------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		memoryController = MemoryController.getInstance();
		communication = Communication.getInstance();
		handler = new Handler();

		// ready is set only by the control screen before it starts this screen.
		fromControl = memoryController.ready;
		// Cleared at once so the flag applies to this launch only; a later start of this screen
		// from elsewhere reads false.
		memoryController.ready = false;

		setupTitleBarRes(R_layout__layout_setting_select_category(), R_string__setting_select_product());

		categoryListView = (ListView)findViewById(R_id__listViewSelectCategory());
		progressLayout = (ViewGroup)findViewById(R_id__relativeLayoutSettingPselProgress());
		demoModeLabel = (TextView)findViewById(R_id__textViewSettingPselDemoMode());

		// The adapter reads memoryController as soon as it renders, so the singletons above must
		// be fetched before this point.
		adapter = new CategoryAdapter();
		categoryListView.setAdapter(adapter);
		categoryListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onClick(View view)
	{
		if(view == getBackButton())
		{
			goBack();
		}
		else if((null != customDialog.getCurrentDialog()) && customDialog.getCurrentDialog().isShowing())
		{
			int type = customDialog.getDialogId();
			// Read before reset, which cancels the dialog.
			boolean downloadClicked = (view == customDialog.getDialog2ButtonLeft());
			customDialog.reset();

			// Download on either download dialog opens the download screen and finishes this one,
			// so back from there does not return here; Cancel on the first-download dialog only
			// closes the dialog and leaves this screen open.
			if(downloadClicked && (firstDownloadDialogType == type || newVersionDialogType == type))
			{
				setPendingTransition(2);
				startScreen(getActivityClass__DownloadActivity());
				finish();
			}
			else if(newVersionDialogType == type)
			{
				// Cancel on the new-version dialog keeps the current HTML and returns to control.
				closeScreen();
			}
		}
		else
		{
			// Clicks that are neither the back button nor a button of a showing dialog go to
			// BaseActivity.
			super.onClick(view);
		}
	}

	// Back goes through goBack, which ignores it while connecting.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			goBack();
			// Returning true consumes the key, so the default finish never runs, even when goBack
			// ignores the press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A connect that finishes while paused never calls back; onResume resets the state.
		if(null != callbackMethod)
		{
			communication.unregisterCallback(this, callbackMethod, 0);
			callbackMethod = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Also runs on the first show right after onCreate, so the overlay always starts hidden
		// and back enabled.
		connecting = false;
		progressLayout.setVisibility(View.INVISIBLE);
		setBackEnabled(true);

		// デモモードの場合は「デモモード」を表示
		demoModeLabel.setVisibility(memoryController.demoMode ? View.VISIBLE : View.INVISIBLE);

		// Rows follow changes made on the product screen.
		adapter.notifyDataSetChanged();

		// busy asks to connect the selected category again, once.
		if(memoryController.busy && 0 <= memoryController.selectedCategory)
		{
			connectCategory(memoryController.selectedCategory);
		}
		// A negative selectedCategory skips the connect; busy is cleared either way, so the
		// request is used or dropped here.
		memoryController.busy = false;
	}
}
