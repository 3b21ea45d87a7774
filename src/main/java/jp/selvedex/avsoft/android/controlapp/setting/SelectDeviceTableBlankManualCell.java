/*
 * Plain holder of a blank manual-IP row's two child views: public fields with no behavior, set and
 * read by the code that fills the row.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 手動IP未登録セルのビュー保持クラス : SelectDeviceTableBlankManualCell.java
 */

public class SelectDeviceTableBlankManualCell
{
	/**
	 * The blank manual row holds only the IP label and bottom line: no check mark and no detail
	 * button.
	 */
	public TextView ipLabel;
	public ImageView bottomLine;
}
