/*
 * Click listener for one row's detail button; it holds the adapter and the row position fixed when
 * getView ran, and passes that position to the activity's showDetail.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.view.View;

/**
 * 詳細ボタン押下時の処理 : DetailClickListener.java
 */

class DetailClickListener implements View.OnClickListener
{
	final MyAdapter adapter;
	private final int position;

	DetailClickListener(MyAdapter adapter, int position)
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
