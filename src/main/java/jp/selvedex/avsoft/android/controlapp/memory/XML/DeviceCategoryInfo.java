package jp.selvedex.avsoft.android.controlapp.memory.XML;

import java.util.ArrayList;

import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

/**
 * デバイスカテゴリ情報
 * @retval なし
 */
public class DeviceCategoryInfo {
    /**
     * デバイスカテゴリ番号
     * @retval なし
     */
    public int categoryNumber = -1;

    /**
     * デバイスカテゴリID
     * @retval なし
     */
    public ArrayList categoryIds = new ArrayList();

    /**
     * 言語毎の名前
     * @retval なし
     */
    public ArrayList multiLanguageStrings = new ArrayList();

    /**
     * デバイス一覧
     * @retval なし
     */
    public ArrayList deviceDescriptions = new ArrayList();

    /**
     * DMR一覧記述
     * @retval なし
     */
    public String dmrDescription = null;

    /**
     * AVR-SNDコード
     * @retval なし
     */
    public byte[] sndCode = null;

    /**
     * AVR-RCVコード
     * @retval なし
     */
    public byte[] rcvCode = null;

    /**
     * HTML最新バージョン
     * @retval なし
     */
    public int newVersion = 0;

    /**
     * HTML最新登録名
     * @retval なし
     */
    public String newVersionName = null;

    /**
     * HTMLフォルダ名
     * @retval なし
     */
    public String htmlDirectoryName = null;

    /**
     * 最終接続デバイス
     * @retval なし
     */
    public TargetDeviceInfo lastMemoryDevice = null;

    /**
     * デバイスカテゴリ情報のコンストラクタ
     * @retval なし
     */
    public DeviceCategoryInfo() {
    }

    /** 最終接続デバイス設定
     * @param   [in] newInfo
     * @retval なし
     */
    public final void setLastMemoryDevice(TargetDeviceInfo newInfo)
    {
        // Stores a copy, so later changes to newInfo do not reach this object. Copying also sets
        // the null string fields of newInfo to "". A null argument clears the stored device.
        this.lastMemoryDevice = null;

        if ( newInfo != null ) {
            this.lastMemoryDevice = newInfo.copy();
        }
    }
}
