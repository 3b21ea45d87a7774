/*
 * Adapter that turns the activity's listItems into rows of three kinds: a found device, a
 * registered manual-IP device, and a blank manual-IP entry. The blank entry is used when no manual
 * device is registered or in demo mode. getView picks the kind with isManualItem and
 * manualIpDevice, then inflates a row or reuses one whose holder sits in the view tag. It fills
 * the label, check mark, bottom line and detail listener from the ListItem at that position.
 * Visible check marks are added to the activity's checkedViews, and each detail button gets a
 * DetailClickListener that carries the row position.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

/**
 * 機器一覧リストのアダプター : MyAdapter.java
 */

public class MyAdapter extends BaseAdapter
{

	final SettingSelectProductActivity activity;
	private final int cellViewType;
	private final int blankViewType;
	private final int stockViewType;
	private LayoutInflater inflater;

	public MyAdapter(SettingSelectProductActivity activity, Context context)
	{
		super();
		this.activity = activity;
		// The view type is stored as the row view's ID (0 device, 1 blank manual, 2 registered
		// manual). getView reuses convertView only when its ID matches the row's type.
		cellViewType = 0;
		blankViewType = 1;
		stockViewType = 2;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// The count follows listItems, which buildListItems rebuilds.
		return activity.listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return activity.listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// IDs are plain positions, so they change whenever listItems is rebuilt.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// デモモードでない場合は手動IPのデバイスを参照する
		TargetDeviceInfo targetInfo = null;
		// In demo mode targetInfo stays null, so every manual row is drawn as the blank variant.
		if(false == activity.memoryController.demoMode)
            targetInfo = activity.deviceStatus.manualIpDevice;

        // listItems must hold ListItem objects for this cast to succeed.
        ListItem listItem = (ListItem)activity.listItems.get(position);
		View view = null;
		SelectDeviceTableCell cellData = null;
		SelectDeviceTableStockManualCell stockManualCellData = null;
		SelectDeviceTableBlankManualCell blankManualCellData = null;
		// 検出したデバイスのセルのとき
		final boolean flgIsManual = activity.isManualItem(position);
		if(false == flgIsManual)
		{
			boolean doCreate = true;
			// Only a recycled device row (ID 0) is reused. Any other view is inflated again.
			if (null != convertView && cellViewType == convertView.getId())
				doCreate = false;
			if(doCreate)
			{
				cellData = new SelectDeviceTableCell();
				view = inflater.inflate(activity.R_layout__layout_setting_select_device_cell(), null);
				cellData.checkMark = (ImageView)view.findViewById(activity.R_id__imageCheckMark());
				cellData.modelNameLabel = (TextView)view.findViewById(activity.R_id__labelModelName());
				cellData.detailButton = (Button)view.findViewById(activity.R_id__buttonDetail());
				cellData.bottomLine = (ImageView)view.findViewById(activity.R_id__imageLineBottom());
				view.setTag(cellData);
				view.setId(cellViewType);
			} else
			{
				view = convertView;
				cellData = (SelectDeviceTableCell)view.getTag();
				blankManualCellData = null;
			}
		} else
		// 手動IPのデバイスが登録済みのとき
		if(targetInfo != null)
		{
			view = convertView;
			boolean doCreate = true;
			if (null != convertView && stockViewType == convertView.getId())
				doCreate = false;
			if(doCreate)
			{
				stockManualCellData = new SelectDeviceTableStockManualCell();
				view = inflater.inflate(activity.R_layout__layout_setting_select_device_stock_manual_cell(), null);
				stockManualCellData.checkMark = (ImageView)view.findViewById(activity.R_id__imageCheckMark());
				stockManualCellData.modelNameLabel = (TextView)view.findViewById(activity.R_id__labelModelName());
				stockManualCellData.detailButton = (Button)view.findViewById(activity.R_id__buttonDetail());
				stockManualCellData.manualIpLabel = (TextView)view.findViewById(activity.R_id__labelManualIP());
				stockManualCellData.bottomLine = (ImageView)view.findViewById(activity.R_id__imageLineBottom());
				view.setTag(stockManualCellData);
				view.setId(stockViewType);
			} else
			{
				view = convertView;
				stockManualCellData = (SelectDeviceTableStockManualCell)view.getTag();
			}
			// The registered-manual cell extends the device cell, so the shared code below fills
			// both.
			cellData = stockManualCellData;
			blankManualCellData = null;
		} else
		// manualIpDeviceがnull
		{
			boolean doCreate = true;
			// Same rule as the other branches, written out in full: inflate when there is no
			// recycled view or its ID is not 1, otherwise reuse it.
			if(null == convertView)
				doCreate = true;
			else
			if(blankViewType != convertView.getId())
				doCreate = true;
			else
				doCreate = false;
			if(doCreate)
			{
				blankManualCellData = new SelectDeviceTableBlankManualCell();
				view = inflater.inflate(activity.R_layout__layout_setting_select_device_blank_manual_cell(), null);
				blankManualCellData.ipLabel = (TextView)view.findViewById(activity.R_id__labelManualIP());
				blankManualCellData.bottomLine = (ImageView)view.findViewById(activity.R_id__imageLineBottom());
				view.setTag(blankManualCellData);
				view.setId(blankViewType);
			} else
			{
				view = convertView;
				blankManualCellData = (SelectDeviceTableBlankManualCell)view.getTag();
			}
			// The blank manual row has no check mark or name, so the shared block below is skipped
			// for it.
			cellData = null;
		}
		// Because && binds tighter than ||, this means a device row, or a manual row with a
		// registered device; these are the two cases where cellData was set.
		if(false == flgIsManual || flgIsManual && null != targetInfo)
		{
			// テキスト表示
			cellData.modelNameLabel.setText(listItem.label);
			// チェックマーク表示
			if(listItem.selected)
			{
				cellData.checkMark.setVisibility(View.VISIBLE);
				// Re-adding the visible mark lets showCheckMark hide it later, since checkedViews
				// was cleared before this adapter was set.
				activity.checkedViews.add(cellData.checkMark);
			} else
			{
				cellData.checkMark.setVisibility(View.INVISIBLE);
			}
			// 下線
			if(listItem.last)
				cellData.bottomLine.setVisibility(View.VISIBLE);
			else
				cellData.bottomLine.setVisibility(View.INVISIBLE);
			// リスナー設定
			cellData.detailButton.setOnClickListener(new DetailClickListener(this, position));
		}
		if(flgIsManual)
		{
			// Both manual-row variants show the same string resource.
			String manualIpText = activity.getString(activity.R_string__str_ip_address());
			// targetInfo decides which holder was filled above: null means blankManualCellData,
			// otherwise stockManualCellData, and the other holder is null.
			if(null == targetInfo)
				blankManualCellData.ipLabel.setText(manualIpText);
			else
				stockManualCellData.manualIpLabel.setText(manualIpText);
		}
		return view;
	}
}
