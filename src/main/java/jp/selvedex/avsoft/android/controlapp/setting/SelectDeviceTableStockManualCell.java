/*
 * Extends SelectDeviceTableCell with a single public TextView field and no behaviour of its own.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import android.widget.TextView;

/**
 * 手動IP登録済みセルのビュー保持クラス : SelectDeviceTableStockManualCell.java
 */

public class SelectDeviceTableStockManualCell extends SelectDeviceTableCell
{
    /**
     * Starts null; nothing in this class sets it, so code outside must assign it.
     */
    public TextView manualIpLabel;
}
