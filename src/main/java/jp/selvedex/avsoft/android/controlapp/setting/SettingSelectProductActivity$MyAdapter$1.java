package jp.selvedex.avsoft.android.controlapp.setting;

import android.view.View;

/**
 * 詳細ボタン押下時の処理 : SettingSelectProductActivity$MyAdapter$1.java
 */

class SettingSelectProductActivity$MyAdapter$1 implements View.OnClickListener
{
	final SettingSelectProductActivity$MyAdapter adapter;
	private final int position;

	SettingSelectProductActivity$MyAdapter$1(SettingSelectProductActivity$MyAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		// position is the list row; showDetail maps it to autoFoundDevices.
		adapter.activity.showDetail(position);
	}
}
