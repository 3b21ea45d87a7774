/*
 * Shows the devices found for the current category as a list, marks the one that is connected,
 * opens a detail screen for a tapped row, and starts a new search when asked. Outside demo mode a
 * manual-IP row is added at the end. Subclasses supply every layout, view and string resource id
 * through the abstract accessors. onResume either starts a search (when memoryController.stale is
 * set) or calls updateViews, which rebuilds listItems through buildListItems and attaches a fresh
 * MyAdapter. A search registers a reflected callback with Communication, and its completion resets
 * mode to 0 and posts SearchFinishedTask through handler. The mode field decides which views are
 * visible and whether Back is accepted.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eSettingIpAddress;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

public abstract class SettingSelectProductActivity extends BaseActivity
{
	/**
	 * These accessors return resource ids so each subclass binds its own resources; onCreate
	 * resolves all of its views only through them.
	 */
	protected abstract int R_layout__layout_setting_select_device();
	protected abstract int R_id__textViewSettingPselProdutName();
	protected abstract int R_id__textViewSettingPselNotfound();
	protected abstract int R_id__textViewSettingPselSelectproduct();
	protected abstract int R_id__textViewSettingPselDemoMode();
	protected abstract int R_id__listViewSettingPsel();
	protected abstract int R_id__relativeLayoutSettingPselProgress();
	protected abstract int R_id__buttonSettingPselUpdate();
	
	protected abstract int R_layout__layout_setting_select_device_cell();
	protected abstract int R_id__imageCheckMark();
	protected abstract int R_id__labelModelName();
	protected abstract int R_id__buttonDetail();
	protected abstract int R_id__imageLineBottom();
	
	protected abstract int R_layout__layout_setting_select_device_stock_manual_cell();
	protected abstract int R_id__labelManualIP();
	
	protected abstract int R_layout__layout_setting_select_device_blank_manual_cell();
	
	protected abstract int R_string__language();
	protected abstract int R_string__setting_select_product();
	protected abstract int R_string__str_ip_address();
	protected abstract int R_string__network_error_title();
	protected abstract int R_string__wifi_error_message();
	protected abstract int R_string__target_fail_connect_message();
	protected abstract int R_string__communication_error_message();
	protected abstract int R_string__target_not_found_message();
	
	//--------------------------------------------------
	// メンバ変数
	//--------------------------------------------------
	private TextView productNameLabel;							// 製品名ラベル
	private TextView notFoundLabel;									// 「見つからない場合」ラベル
	private TextView selectProductLabel;							// 「製品を選んで…」ラベル
	private TextView demoModeLabel;									// 「デモモード」ラベル
	private ListView deviceListView;									// リストビュー
	private ViewGroup progressLayout;								// Progressレイアウト
	private Button updateButton;										// 更新ボタン
	/**
	 * Holds one ListItem for each list position 0..itemCount-1 and is refilled from scratch on
	 * every buildListItems call.
	 */
	ArrayList listItems = null;												// リストビューに反映させる情報を全部格納する
	/**
	 * Image views currently showing a check mark; showCheckMark hides them all before it shows a
	 * new one, so at most one stays registered afterwards.
	 */
	HashSet checkedViews = null;										// チェックマークパーツの集合
	int mode;																		// 0:探してもらわなくてもいい状態での表示、1:探してもらう状態での表示、2:接続を試みる状態での表示 
	public DeviceCategoryStatus deviceStatus = null;					// 選択中カテゴリの状態
	MemoryController memoryController = null;
	Communication communication = null;
	private int selectedPosition = 0;											// 選択されているアイテムのポジション（itemCount未満）
	private int itemCount;															// アイテム数（デモモード以外では手動IP項目を含む）
	private boolean restoreSelection;											// リスト表示時に選択位置へ移動するかどうか
	int matchedIndex;																// deviceStatus.manualIpDeviceと等しいdeviceStatus.autoFoundDevices内の要素のindex（-1の場合はマッチしていない状態）
	
	/**
	 * Created once with this activity; updateViews attaches it again each time it sets a new
	 * adapter.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
	
	// チェックマークを付け替える
	void showCheckMark(ImageView added)
	{
		// Passing null hides every mark without showing another, which is how onResume clears
		// marks after memoryController.modified was set.
		if(null != checkedViews)
		{
			for(ImageView view : (HashSet<ImageView>)checkedViews)
			{
				view.setVisibility(View.INVISIBLE);
			}
			checkedViews.clear();
		}
		if(null != added)
		{
			added.setVisibility(View.VISIBLE);
			checkedViews.add(added);
		}
	}
	
	// targetInfoと同一のターゲットに接続されているかどうか
	boolean isConnectedTarget(TargetDeviceInfo target)
	{
		// Starts true and any failing condition clears it. A true result needs this category to be
		// the selected one, a status code of 0 for it, and a case-insensitive MAC match. IP
		// addresses are not compared here.
		boolean retValue = true;
		
		if(null == target ||
		   null == deviceStatus ||
		   null == deviceStatus.selectedDevice ||
		   deviceStatus.categoryNumber != memoryController.selectedCategory ||
		   0 != communication.getStatusCode(deviceStatus.categoryNumber) ||
		   (false == deviceStatus.selectedDevice.macAddress.equalsIgnoreCase(target.macAddress)))
		{	// ヌル、カテゴリ違い、通信が正常でない場合、MACアドレスが違う場合のどれかを満たすとfalse
			retValue = false;
		}
		
		return retValue;
	}
	
	// 機器詳細画面へ遷移する
	void showDetail(int position)
	{
		// Details open only while idle; taps during a search or connect are ignored.
		if(0 == mode)
		{
			TargetDeviceInfo targetInfo;
			final boolean flgIsManual = isManualItem(position);
			if(false == flgIsManual)
			{
				int index = position;									// tableとautoFoundTargetsをマッピングするための変数
				// Rows skip the auto-found entry that duplicates the manual device. For example,
				// with autoFoundDevices [A,B,C] and matchedIndex 1, the rows are A, C, manual, so
				// position 1 maps to index 2 (C).
				if (0 <= matchedIndex && position >= matchedIndex)
				{
					index++;
				}
				targetInfo = (TargetDeviceInfo)deviceStatus.autoFoundDevices.get(index);
			}
			else
			{
				targetInfo = deviceStatus.manualIpDevice;
			}
			// 遷移準備
			memoryController.currentDevice = targetInfo;
			// verified is true only for the manual row; the detail screen reads currentDevice and
			// verified, so both are set before startScreen.
			memoryController.verified = flgIsManual;
			
			// 画面遷移
			setPendingTransition(4);
			startScreen(getActivityClass__SettingDetailActivity());
		}
	}
	
	void updateViews(final boolean useListView)
	{
		// Back is enabled only while mode is 0.
		if(false == isCommunicating())
		{
			setBackEnabled(true);
		}
		else
		{
			setBackEnabled(false);
		}
		
		boolean isExistsDevices;
		if(null != deviceStatus)
		{
			// After a successful communication the modified flag decides whether the prompt shows.
			// Otherwise any nonzero itemCount does, and outside demo mode that count is at least 1
			// because of the manual row.
			if(0 == communication.getStatusCode(deviceStatus.categoryNumber))
			{	// 通信が正常に終了した場合
				isExistsDevices = memoryController.modified;
			}
			else
			{
				isExistsDevices = 0 != itemCount;
			}
		}
		else
		{
			isExistsDevices = false;
		}
		
		if(isExistsDevices == true)
		{
			selectProductLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			selectProductLabel.setVisibility(View.INVISIBLE);
		}
		
		if(null != deviceStatus)
		{
			// The "not found" label appears only when there are no auto-found devices and no
			// manual device.
			if(0 == deviceStatus.autoFoundDevices.size() && null == deviceStatus.manualIpDevice)
			{
				notFoundLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				notFoundLabel.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			notFoundLabel.setVisibility(View.INVISIBLE);
		}
		
		if(0 == mode)
		{
			// Progress非表示
			progressLayout.setVisibility(View.INVISIBLE);
			
			// テーブル表示
			deviceListView.setVisibility(View.VISIBLE);
			
			// 更新ボタン表示
			if(null != deviceStatus)
			{
				// In demo mode (demoMode), Update is hidden unless a demo device exists.
				if(memoryController.demoMode && null == deviceStatus.demoDevice)
				{
					updateButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					updateButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				updateButton.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// Modes 1 and 2 both show progress and hide the two labels; only mode 1 also hides the
			// list and the Update button.
			progressLayout.setVisibility(View.VISIBLE);
			selectProductLabel.setVisibility(View.INVISIBLE);
			notFoundLabel.setVisibility(View.INVISIBLE);
			
			if(1 == mode)
			{
				updateButton.setVisibility(View.INVISIBLE);
				
				// 検索中はリストビューも非表示にする
				deviceListView.setVisibility(View.INVISIBLE);
			}
			else
			{
				deviceListView.setVisibility(View.VISIBLE);
			}
		}
		
		// The list is refreshed only while visible. useListView true replaces the adapter, while
		// false only refills listItems without setting a new adapter.
		if(deviceListView.getVisibility() == View.VISIBLE)
		{
			if(useListView)
			{
				// Clearing connected means a later onResume will not rebuild or scroll the list
				// unless onCreate or a new search sets it again.
				memoryController.connected = false;
				
				// listItemsを再取得
				buildListItems();
				
				// チェックマークの集合をクリア
				checkedViews.clear();
				
				MyAdapter adapter = new MyAdapter(this, this);
				deviceListView.setAdapter(adapter);
				deviceListView.setOnItemClickListener(itemClickListener);
				
				// 選択されているセルの位置に移動する
				if(this.restoreSelection)
				{
					this.restoreSelection = false;
					// selectedPosition was just computed by buildListItems, so scrolling happens
					// only after the list is rebuilt.
					deviceListView.setSelection(this.selectedPosition);
				}
			}
			else
			{
				buildListItems();
			}
		}
	}
	
	//--------------------------------------------------
	// オーバーライド関数群
	//--------------------------------------------------
	@Override
	protected final void onSleep() {
		super.onSleep();
		// Outside demo mode, leaving the screen sets paused and modified, so the next onResume
		// clears all check marks.
		if (!memoryController.demoMode) {
			memoryController.paused = true;
			memoryController.modified = true;
		}
	}
	
	@Override
	protected final void onBackground() {
		super.onBackground();
		if (!memoryController.demoMode) {
			memoryController.paused = true;
			memoryController.modified = true;
		}
	}

	@Override
	public void onClick(View view) {
		// Back works only while idle, matching onKeyDown.
		if (view == getBackButton()) 
		{
			if(0 == mode)
			{
				// 前画面に戻る
				setPendingTransition(5);
				finish();
				applyTransition();
			}
		}
		else if(view == updateButton)
		{
			// This mirrors the search start in onResume. Setting connected makes the rebuilt list
			// scroll back to the selection. The callback is registered before search begins. If
			// anything throws, callbackMethod is cleared and the callback runs directly, so the
			// screen still returns to mode 0 through SearchFinishedTask.
			mode = 1;
			memoryController.connected = true;			// 状態保持
			memoryController.setSelectedCategory(deviceStatus.categoryNumber);
			
			try
			{
				callbackMethod = callbackTarget.getClass().getMethod("CallBackSearchTargets_FromOtherClass");
				communication.registerCallback(callbackTarget, callbackMethod, 0);
				communication.search(deviceStatus.categoryNumber);
				// With mode 1, this shows the progress layout and hides the list and Update
				// without touching the adapter.
				updateViews(false);
			}
			catch (Exception e)
			{
				callbackMethod = null;
				CallBackSearchTargets_FromOtherClass();
				return;
			}
		}
		else if((null != (customDialog.getDialog())) && (true == customDialog.getDialog().isShowing()))
		{
			if(view == customDialog.getButton())
			{
				customDialog.close();
			}
		}
		else {
			super.onClick(view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		memoryController = MemoryController.getInstance();
		communication = Communication.getInstance();
		// deviceStatus is taken once here; later changes to currentCategory are not picked up by
		// this screen.
		deviceStatus = memoryController.currentCategory;
		
		setupTitleBarRes(R_layout__layout_setting_select_device(), R_string__setting_select_product());
		
		productNameLabel = (TextView)this.findViewById(R_id__textViewSettingPselProdutName());
		notFoundLabel = (TextView)this.findViewById(R_id__textViewSettingPselNotfound());
		selectProductLabel = (TextView)this.findViewById(R_id__textViewSettingPselSelectproduct());
		demoModeLabel = (TextView)this.findViewById(R_id__textViewSettingPselDemoMode());
		deviceListView = (ListView)this.findViewById(R_id__listViewSettingPsel());
		progressLayout = (ViewGroup)this.findViewById(R_id__relativeLayoutSettingPselProgress());
		updateButton = (Button)this.findViewById(R_id__buttonSettingPselUpdate());
		updateButton.setOnClickListener(this);
		
		if(null != deviceStatus)
		{
			String language = this.getString(R_string__language());
			String productName = deviceStatus.getLocalizedString(language);
			this.productNameLabel.setText(productName);
		}
		else
		{
			this.productNameLabel.setText("");
		}
						
		// メンバ初期化
		listItems = new ArrayList();
		checkedViews = new HashSet();
		callbackTarget = this;
		// Handler() binds to the thread running onCreate, the UI thread, so tasks posted from the
		// callbacks run there.
		handler = new Handler();
		callbackMethod = null;
		
		memoryController.connected = true;	// 表示時にリストを再構築させる
	}
	
	@Override
	protected void onDestroy()
	{
		// The callback is unregistered while callbackTarget is still set, because unregistering
		// needs both values.
		if(null != callbackMethod)
		{
			communication.unregisterCallback(callbackTarget, callbackMethod, 0);
			callbackMethod = null;
		}
		callbackTarget = null;
		
		checkedViews.clear();
		checkedViews = null;
		listItems.clear();
		listItems = null;
		deviceStatus = null;
		
		errorTitle = null;
		errorMessage = null;
		handler = null;
		
		communication = null;
		memoryController = null;
		
		super.onDestroy();
	}
	
	// 通信中はバックキーを無効にする
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// isCommunicating is true while mode is 1 or 2, so the Back key is swallowed during a
		// search or connect.
		if(KeyEvent.KEYCODE_BACK == keyCode && true == isCommunicating())
		{
			// 無効	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// After pausing, a running search no longer reports to this screen; onResume then resets
		// mode to 0.
		if(null != callbackMethod)
		{
			communication.unregisterCallback(callbackTarget, callbackMethod, 0);
			callbackMethod = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each resume starts idle, whatever state the screen was paused in.
		mode = 0;
		
		if(true == memoryController.demoMode)
		{	// デモモードの場合は「デモモード」を表示
			demoModeLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			demoModeLabel.setVisibility(View.INVISIBLE);
		}
				
		// restoreSelection follows connected, which onCreate and each search start set and a list
		// rebuild clears.
		this.restoreSelection = memoryController.connected;
		this.selectedPosition = 0;
		this.itemCount = countItems();
		
		// 再検索が必要な場合
		if(memoryController.stale && null != deviceStatus)
		{
			mode = 1;
			memoryController.connected = true;
			memoryController.setSelectedCategory(deviceStatus.categoryNumber);
			
			try
			{
				callbackMethod = callbackTarget.getClass().getMethod("CallBackSearchTargets_FromOtherClass");
				communication.registerCallback(callbackTarget, callbackMethod, 0);
				communication.search(deviceStatus.categoryNumber);
				updateViews(false);
			}
			catch (Exception e)
			{
				callbackMethod = null;
				CallBackSearchTargets_FromOtherClass();
			}
		}
		else
		{
			updateViews(memoryController.connected);

			// すべてのチェックマークを外す
			if( true == memoryController.modified )
			{
				showCheckMark(null);
			}
		}
		// Both flags are consumed here, so they affect only this one resume.
		memoryController.modified = false;
		memoryController.stale = false;
	}

	private boolean isCommunicating()
	{
		boolean communicating = false;
		
		if(0 == mode)
		{
			// 通信中ではない
		}
		else
		{
			// 通信中である
			communicating = true;
		}
		
		return communicating;
	}
	
	private int countItems()
	{
		// Example: with 3 auto-found devices and a manual device equal to one of them by MAC and
		// IP, n = 3 + 1 − 1 = 3. In demo mode the same data gives 3 with no manual row.
		int n = 0;
		
		if(null == deviceStatus)
		{
			return n;
		}
		
		TargetDeviceInfo manualIpDevice = deviceStatus.manualIpDevice;
		this.matchedIndex = -1;
		if(null != deviceStatus.autoFoundDevices)
		{
			n = deviceStatus.autoFoundDevices.size();
		}
		
		if(true == memoryController.demoMode)
		{	// デモモードの場合は手動IPの項目を表示しない
			// Do nothing
		}
		else
		{	// デモモードでない場合
			n++;	// 最後に手動IPの項目があるため、１つ足す
			if(null != manualIpDevice)
			{
				// Here n − 1 equals the auto-found count. When autoFoundDevices is null, n − 1 is
				// 0 and the loop is skipped.
				for(int i = 0; i < n - 1; i++)
				{
					TargetDeviceInfo target = (TargetDeviceInfo)deviceStatus.autoFoundDevices.get(i);
					if(manualIpDevice.macAddress.equalsIgnoreCase(target.macAddress) && 
							   0 == manualIpDevice.ipAddress.compareTo(target.ipAddress))
					{	// MACアドレスとIPアドレスが一致する場合
						this.matchedIndex = i;
						break;
					}
				}
				
				if(0 <= matchedIndex)
				{
					n--;			// 重複分を除く
				}
			}
		}
		return n;
	}
	
	boolean isManualItem(int position)
	{
		// The manual row is always the last position and does not exist in demo mode. With
		// itemCount 3, only position 2 is manual.
		return ((false == memoryController.demoMode) && position >= this.itemCount - 1) ? true : false;
	}
	
	// デバイス情報からリストデータの構築をする
	private void buildListItems()
	{
		int position;
		ListItem listItem = null;
		String label = null;
		boolean selected;												// 現在選択されている場合のみtrue
		TargetDeviceInfo targetInfo = null;
		TargetDeviceInfo manualDevice = null;
		Common.eSettingIpAddress ipAddressSetting;		// ipアドレスの設定値（AUTO or MANUAL）
				
		// selectedPosition is reset together with the list so a position from an earlier build is
		// never reused.
		this.itemCount = countItems();
		this.listItems.clear();
		this.selectedPosition = 0;
		
		if(0 == itemCount || null == deviceStatus)
		{
			return;
		}
		
		if(true == memoryController.demoMode)
		{
			// Autoが選択されている場合と同じ
			ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
		}
		else
		{
			ipAddressSetting = deviceStatus.ipAddressSetting;
			manualDevice = deviceStatus.manualIpDevice;
		}
		
		for(position = 0; position < itemCount; position++)
		{
			listItem = new ListItem();
			
			int index = 0;
			if (0 <= matchedIndex && position >= matchedIndex)
			{
				index = position +1;									// tableとautoFoundTargetsをマッピングするための変数
			}
			else
			{
				index = position;
			}
			
			final boolean flgIsManual = isManualItem(position);
			// This holds only for the manual row when no manual device is registered.
			if ((flgIsManual == true) && (false == flgIsManual || null == manualDevice))
			{
				// 未登録の手動IP項目。モデル名には何もラベル表示しない
				label = "";
				selected = false;							// 選択状態のチェックマークは立てない
			}
			else
			{
				if (flgIsManual == false)
				{
					targetInfo = (TargetDeviceInfo)deviceStatus.autoFoundDevices.get(index);
				}
				else
				{
					targetInfo = manualDevice;
				}
				
				// 選択中のターゲットの位置を保持
				if(null != targetInfo
						&& null != deviceStatus
						&& null != deviceStatus.selectedDevice
						&& deviceStatus.selectedDevice.macAddress.equalsIgnoreCase(targetInfo.macAddress) &&
						   0 == deviceStatus.selectedDevice.ipAddress.compareTo(targetInfo.ipAddress)
					)
				{
					this.selectedPosition = position;
				}
				
				// モデル名
				if(null != targetInfo.friendlyName && targetInfo.friendlyName.length() > 0)
				{
					label = targetInfo.friendlyName;
				}
				else
				{
					// With logLevel above 0 the full model name is shown, otherwise the base name.
					if(Common.logLevel > 0)
					{
						label = targetInfo.modelName;							
					}
					else
					{
						label = targetInfo.getModelBaseName();
					}
				}
				if(null == label)
				{
					label = "";
				}
				
				// 接続中のターゲットの場合、IPアドレスの設定値に合うセルにだけチェックマークを立てる
				selected = false;
				// No row is checked during a search. The connected device is checked only on the
				// row that fits the IP setting: AUTO marks an auto-found row and MANUAL marks the
				// manual row.
				if((1 != mode) && (true == (isConnectedTarget(targetInfo))))
				{
					switch(ipAddressSetting)
					{
					case IP_ADDRESS_AUTO:
						selected = (flgIsManual == false);
						break;
					case IP_ADDRESS_MANUAL:
						selected = (flgIsManual == true);
						break;
					default:
						break;
					}
				}
			}
			
			if(selected == true)
			{
				listItem.selected = true;
			}
			else
			{
				listItem.selected = false;
			}
			
			// Only the final row is flagged as last.
			if(position >= itemCount - 1)
			{
				listItem.last = true;				// 下線を引く
			}
			else
			{
				listItem.last = false;
			}
			listItem.label = label;
			
			this.listItems.add(listItem);
		}
	}

	String errorTitle = null;
	String errorMessage = null;
	private Handler handler;
	/**
	 * A non-null callbackMethod means this activity is currently registered with Communication
	 * under callbackTarget.
	 */
	Object callbackTarget = null;
	Method callbackMethod = null;

	// 接続処理完了時に呼ばれるCallBack関数
	public void CallBackConnectTarget_FromOtherClass()
	{
		// Unregistering first makes each registration fire once. View updates are posted through
		// handler instead of being done here.
		if(callbackMethod != null)
		{
			communication.unregisterCallback(callbackTarget, callbackMethod, 0);
			callbackMethod = null;
		}
		
		mode = 0;
		handler.post(new ConnectFinishedTask(this));
	}
	

	// 検索処理完了時に呼ばれるCallBack関数
	public void CallBackSearchTargets_FromOtherClass()
	{
		if(callbackMethod != null)
		{
			communication.unregisterCallback(callbackTarget, callbackMethod, 0);
			callbackMethod = null;
		}
		
		mode = 0;
		// This is also called directly from the failure paths of a search start, so callbackMethod
		// may already be null here.
		handler.post(new SearchFinishedTask(this));
	}
	
}
