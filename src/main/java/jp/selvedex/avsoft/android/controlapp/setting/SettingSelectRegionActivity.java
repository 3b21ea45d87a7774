/*
 * Shows the servers held in the shared MemoryController as a list of localized region names and
 * lets the user pick one as the selected region. rebuildItems turns
 * memoryController.baseInfo.servers into the activity's items list and flags entries whose
 * serverName matches selectedRegion. RegionAdapter has no data of its own and reads items,
 * selectedImage and checkedImages straight from the activity. A tap writes the tapped server's
 * name back to memoryController.selectedRegion, rebuilds the items and moves the visible check
 * mark to the tapped row. onCreate creates items and checkedImages and fills the list before the
 * adapter is attached.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.selvedex.avsoft.android.controlapp.common.BaseActivity;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.ServerInfo;

public abstract class SettingSelectRegionActivity extends BaseActivity {
	/**
	 * Each abstract getter supplies a resource id from the concrete subclass, so this class holds
	 * no resource references of its own.
	 */
	protected abstract int R_layout__layout_setting_select_region();
	protected abstract int R_string__setting_select_region();
	protected abstract int R_layout__layout_setting_region_list();
	protected abstract int R_id__TextViewRegionName();
	protected abstract int R_id__ImageViewRegion();
	protected abstract int R_id__imageLineBottom();
	protected abstract int R_id__listViewRegionSelect();
	protected abstract int R_string__language();

	/**
	 * Caches a row's three child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public static final class ViewHolderRegion {
		public ImageView checkMark;
		public TextView  nameText;
		public ImageView bottomLine;
	}

	/**
	 * One row's display data: the localized server name and whether that server matches the
	 * selected region.
	 */
	private static class ListItem {
		public boolean selected;
		public String  text;
	}

	/**
	 * Every count, item and check-mark record goes through the owning activity's fields, so the
	 * adapter must only be used while the activity's items list is non-null.
	 */
	public static class RegionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		final SettingSelectRegionActivity activity;
		
		public RegionAdapter(SettingSelectRegionActivity activity, Context context)
	    {
	      inflater = LayoutInflater.from(context);
	      
	      this.activity = activity;
	    }

		@Override
		public int getCount() {
			return activity.items.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener goes by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRegion holder = null;
			if (convertView == null) {
				holder = new ViewHolderRegion();
				convertView = inflater.inflate(activity.R_layout__layout_setting_region_list(), null);
				holder.checkMark  = (ImageView)convertView.findViewById(activity.R_id__ImageViewRegion());
				holder.nameText   = (TextView)convertView.findViewById(activity.R_id__TextViewRegionName());
				holder.bottomLine = (ImageView)convertView.findViewById(activity.R_id__imageLineBottom());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderRegion)convertView.getTag();
			}
			
			// If the row layout lacks any of the three views, the row is returned as inflated or
			// recycled, without text or marks.
			if (holder == null || holder.checkMark == null
					|| holder.nameText == null || holder.bottomLine == null) {
				return convertView;
			}
			
			holder.nameText.setText(activity.items.get(position).text);
			holder.nameText.setVisibility(View.VISIBLE);
			
			if (activity.items.get(position).selected) {
				holder.checkMark.setVisibility(View.VISIBLE);
				// Rendering a selected row records its check mark, so the click handler can hide
				// it when another row is chosen.
				activity.selectedImage = holder.checkMark;
				activity.checkedImages.add(holder.checkMark);
			} else {
				holder.checkMark.setVisibility(View.INVISIBLE);
			}
			
			// Only the last row shows the bottom rule: with 3 items, size - 1 is 2, so positions 0
			// and 1 hide it and position 2 shows it.
			if ((position >= (activity.items.size() - 1))) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Index of the server row matching selectedRegion, written by rebuildItems and used only to
	 * scroll the list on first load; it stays 0 when nothing matches.
	 */
	private int selectedIndex = 0;
	private boolean firstLoad;

	ImageView selectedImage = null;
	ArrayList<ListItem> items = null;
	HashSet<ImageView> checkedImages = null;

	MemoryController memoryController = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memoryController = MemoryController.getInstance();
		setupTitleBarRes(R_layout__layout_setting_select_region(), R_string__setting_select_region());

		regionListView = (ListView)findViewById(R_id__listViewRegionSelect());
		items = new ArrayList<ListItem>();
		checkedImages = new HashSet<ImageView>();
		selectedIndex = 0;
		firstLoad = true;

		rebuildItems();
		RegionAdapter adapter = new RegionAdapter(this, this);		

		regionListView.setAdapter(adapter);
		regionListView.setOnItemClickListener(itemClickListener);

		// firstLoad is always true at this point, so the list scrolls to the selectedIndex found
		// by rebuildItems.
		if (firstLoad) {
			firstLoad = false;
			regionListView.setSelection(selectedIndex);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the lists and the controller reference; the click listener checks selectedImage
		// and checkedImages for null before using them.
		checkedImages = null;
		items = null;
		memoryController = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 戻る
		if (v == getBackButton()) {
			// Queues the transition before finish and applies it afterwards, the same order the
			// other setting screens use for their back buttons.
			setPendingTransition(5);
			finish();
			applyTransition();
			// Toolbarの共通ボタン処理
		} else {
			super.onClick(v);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes servers directly. This relies on rebuildItems building
			// exactly one item per entry, in the same order.
			ServerInfo info = (ServerInfo) memoryController.baseInfo.servers.get(position);
			// The name is stored first so that rebuildItems re-flags the rows against the new
			// choice.
			memoryController.selectedRegion = info.serverName;

			rebuildItems();

			// Hides the check mark last recorded by getView or by a previous tap before the one in
			// the tapped row is shown.
			if (selectedImage != null) {
				selectedImage.setVisibility(View.INVISIBLE);
			}

			if (checkedImages != null) {
				for (ImageView img : checkedImages) {
					img.setVisibility(View.INVISIBLE);
				}
	
				checkedImages.clear();
			}
			// Takes the mark from the tapped row's own view instead of having the adapter redraw
			// the list.
			selectedImage = (ImageView)view.findViewById(R_id__ImageViewRegion());
			if (selectedImage != null) {
				selectedImage.setVisibility(View.VISIBLE);
			}
		}
	};

	private ListView regionListView;

	/**
	 * リージョン一覧の項目を作り直し、選択中のリージョンに印を付ける
	 */
	final void rebuildItems() {
		items.clear();
		checkedImages.clear();
		selectedIndex = 0;

		String locale = getString(R_string__language());
		// A missing baseInfo yields an empty list rather than a failure.
		final int serverCount = memoryController.baseInfo != null ? memoryController.baseInfo.servers.size() : 0;
		for (int i = 0; i < serverCount; ++i) {
			ServerInfo info = (ServerInfo) memoryController.baseInfo.servers.get(i);
			String title = info.getLocalizedString(locale);
			// A server with no name for the current language still gets a row with empty text, so
			// row positions stay aligned with server indices.
			if (title == null) {
				title = "";
			}

			ListItem item = new ListItem();
			item.text = title;

			boolean selected = false;
			// Case is ignored when matching. If several servers match, all of them are flagged and
			// selectedIndex keeps the last one; a null selectedRegion matches nothing.
			if (info.serverName.equalsIgnoreCase(memoryController.selectedRegion)) {
				selected = true;
				selectedIndex = i;
			}
			item.selected = selected;
			items.add(item);
		}
	}
}
