/*
 * Handles a tap on a device list row. It first takes the current IP setting, which is forced to
 * AUTO in demo mode, and maps the row to an autoFoundDevices index. It then opens the detail
 * screen for a manual row with no registered device, starts a connection to a device that is not
 * yet connected, or only moves the check mark when the device is already connected. A connection
 * sets mode 2 and registers the activity's callback method by reflection before connect is called.
 * The result then arrives through that callback.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.eFlgStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eSettingIpAddress;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

/**
 * リスト項目選択時の処理 : ListItemClickListener.java
 */

class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final SettingSelectProductActivity activity;

	ListItemClickListener(SettingSelectProductActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView adaptor, View view, int position, long id)
	{
		TargetDeviceInfo targetInfo = null;
		Common.eSettingIpAddress ipAddressSetting;			// 現在のipアドレスの設定値（AUTO or MANUAL）
		Common.eSettingIpAddress selectedIpAddressSetting;	// 選択されたセルのipアドレスの設定値（AUTO or MANUAL）
		
		// In demo mode, targetInfo stays null until a found device is picked.
		if(true == activity.memoryController.demoMode)
		{	// デモモードの場合
			ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
		}
		else
		{	// デモモードでない場合
			ipAddressSetting = activity.deviceStatus.ipAddressSetting;
			targetInfo = activity.deviceStatus.manualIpDevice;
		}
		
		// Taps are ignored unless mode is 0.
		if(activity.mode == 0)
		{
			int index = position;									// tableとautoFoundTargetsをマッピングするための変数
			// Same row-to-index mapping as buildListItems and showDetail.
			if (0 <= activity.matchedIndex && position >= activity.matchedIndex)
			{
				// Example: with matchedIndex 1, row 0 maps to index 0, and rows 1 and 2 map to
				// indices 2 and 3, so entry 1 is skipped.
				index++;
			}
			
			final boolean flgIsManual = activity.isManualItem(position);
			// The condition reduces to "manual row and no registered manual device". In demo mode
			// targetInfo is null, so every manual row opens the detail screen there.
			if((true == flgIsManual) && (false == flgIsManual || null == targetInfo))
			{	// 手動IPのデバイスが未指定の場合は詳細画面へ
				activity.showDetail(index);
			}
			else
			{
				if (false == flgIsManual)
				{	// ファインドしたデバイス
					// In demo mode this is the only place targetInfo gets a value before
					// isConnectedTarget is called.
					targetInfo = (TargetDeviceInfo)activity.deviceStatus.autoFoundDevices.get(index);
					selectedIpAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
				}
				else
				{	// 手動指定デバイス
					selectedIpAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_MANUAL;
				}
				
				// An already connected device is not reconnected. Only the AUTO/MANUAL choice and
				// its mark change.
				if(false == activity.isConnectedTarget(targetInfo))
				{
					// まだ接続されていない場合は接続しに行く
					// ステータス保持のクリア
					activity.memoryController.setSelectedCategory(activity.deviceStatus.categoryNumber);
					
					// Set before updateViews, so the progress shows while the list stays visible.
					activity.mode = 2;																	// 接続を試みる状態へ
					
					// 設定を保存
					activity.deviceStatus.ipAddressSetting = selectedIpAddressSetting;
					
					// The mark is placed on the tapped cell ahead of the result. The connect
					// callback clears it on failure.
					activity.showCheckMark((ImageView)view.findViewById(activity.R_id__imageCheckMark()));
					activity.updateViews(false);
					// The previous connection is dropped after the list has been redrawn in mode 2
					// and before the new target is written.
					activity.communication.disconnect();
					
					// 接続先を設定
					activity.deviceStatus.selectedDevice = null;
					// The setting, the copied target and foundStatus YES are all stored before
					// connect is called.
					activity.deviceStatus.selectedDevice = targetInfo.copy();
					activity.deviceStatus.foundStatus = Common.eFlgStatus.YES;
										
					// コールバックを登録して接続
					try
					{
						// Looked up by name. If this fails, the catch runs the completion callback
						// directly, so mode returns to 0 and the status is reported.
						activity.callbackMethod = activity.callbackTarget.getClass().getMethod("CallBackConnectTarget_FromOtherClass");
						activity.communication.registerCallback(activity.callbackTarget, activity.callbackMethod, 0);
						
						activity.communication.connect(activity.deviceStatus.categoryNumber);
					}
					catch (Exception e)
					{
						activity.callbackMethod = null;
						activity.CallBackConnectTarget_FromOtherClass();
						return;
					}					
				}
				else 
				{	// 接続されている場合、選択しなおす
					// If the tapped row is the other kind (auto versus manual) of a connected
					// device, the stored setting switches and showCheckMark moves the mark to this
					// cell.
					if(selectedIpAddressSetting != ipAddressSetting)
					{	// 現在選択してあるものと違う場合は選択
						activity.deviceStatus.ipAddressSetting = selectedIpAddressSetting;
						activity.showCheckMark((ImageView)view.findViewById(activity.R_id__imageCheckMark()));
					}
					else
					{	// 現在選択してある場合ならチェックだけつける
						// Same setting as before: the mark is shown again without hiding the
						// others.
						ImageView mark = (ImageView)view.findViewById(activity.R_id__imageCheckMark());
						if(null != mark)
						{
							mark.setVisibility(View.VISIBLE);
							// Registering the mark lets a later showCheckMark hide it along with
							// the others.
							activity.checkedViews.add(mark);
						}
					}
				}
			}
		}
		else
		{	// 通信中は何も変化なし
			
		}
	}

}
