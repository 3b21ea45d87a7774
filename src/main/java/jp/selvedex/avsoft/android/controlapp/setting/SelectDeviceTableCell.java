/*
 * Plain holder of a device row's four child views: public fields with no behavior, which the stock
 * manual-IP row extends with one more label.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 機器セルのビュー保持クラス : SelectDeviceTableCell.java
 */

public class SelectDeviceTableCell
{
	/**
	 * Child views of a device row, cached as the row's tag.
	 */
	public ImageView checkMark;
	public TextView modelNameLabel;
	public Button detailButton;
	public ImageView bottomLine;
}
