/*
 * Holds one device category's state, in two parts: its definition (category ids, per-language
 * names, device descriptions, SND/RCV byte codes, HTML folder and versions) and its run-time
 * connection state (found and connected flags, IP setting, auto-found list, selected, manual-IP,
 * last-memory and demo devices). updateFrom merges in a DeviceCategoryInfo with the same category
 * number, and it clears the connection state first when the category ids no longer match. copy
 * makes a snapshot. addAutoDevice puts the remembered last device into the auto-found list.
 * logDetails and getLocalizedString read the current contents.
 */
package jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.memory.XML.DeviceCategoryInfo;

/**
 * デバイスカテゴリステータス
 * @retval なし
 */
public class DeviceCategoryStatus {
    /**
     * デバイスカテゴリ番号
     * @retval なし
     */
    public int categoryNumber = -1;

    /**
     * デバイスカテゴリーID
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
     * フラグ値
     * @retval なし
     */
    public int connectionId = -1;

    /**
     * フラグステータス
     * @retval なし
     */
    public Common.eFlgStatus foundStatus = Common.eFlgStatus.UNKNOWN;

    /**
     * その他フラグステータス
     * @retval なし
     */
    public Common.eFlgStatus connectedStatus = Common.eFlgStatus.UNKNOWN;

    /**
     * IP接続設定
     * @retval なし
     */
    public Common.eSettingIpAddress ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;

    /**
     * 自動検索デバイス一覧
     * @retval なし
     */
    public ArrayList autoFoundDevices = new ArrayList();

    /**
     * 選択デバイス
     * @retval なし
     */
    public TargetDeviceInfo selectedDevice = null;

    /**
     * IPアドレス指定デバイス
     * @retval なし
     */
    public TargetDeviceInfo manualIpDevice = null;

    /**
     * 最終接続デバイスメモリ
     * @retval なし
     */
    public TargetDeviceInfo lastMemoryDevice = null;

    /**
     * デモモード
     * @retval なし
     */
    public TargetDeviceInfo demoDevice = null;

    /**
     * HTML版フォルダ名
     * @retval なし
     */
    public String htmlDirectoryName = null;

    /**
     * HTML版現バージョン
     * @retval なし
     */
    public int curVersion = -1;

    /**
     * HTML版新バージョン
     * @retval なし
     */
    public int newVersion = -1;

    /**
     * HTML版新バージョン名
     * @retval なし
     */
    public String newVersionName = null;

    /**
     * デバイスカテゴリステータス情報のインスタンス化
     * @retval なし
     */
    public DeviceCategoryStatus()
    {
    }

    /**
     * コード変換
     * @retval 16進文字列
     */
    private static String toHexString(byte[] byteData)
    {
        // A null array gives an empty string rather than an exception; otherwise each byte becomes
        // two uppercase hex characters, high nibble first.
        if ( byteData != null )
        {
            int len = byteData.length;
            int i;
            int j;
            byte[] c = new byte[2];
            byte[] codeArray = new byte[len * 2];

            for (i = 0; i < len; i++) {
                // The right shift sign-extends negative bytes, but the 0x0f mask keeps each nibble
                // in 0..15; for example (byte)0xA5, which is -91, gives 10 and 5.
                c[0] = (byte)((byteData[i] >> 4) & 0x0f);
                c[1] = (byte)(byteData[i] & 0x0f);

                for ( j = 0; j < 2; j++) {
                    if ( (0 <= c[j]) && (c[j] <= 9) ) {
                        // Adding 0x30 gives the characters '0' to '9', and for 10..15 adding to
                        // 0x41 gives 'A' to 'F', so 0xA5 becomes "A5" and 0x0C becomes "0C".
                        codeArray[i * 2 + j] = (byte)(c[j] + 0x30);
                    } else if ((10 <= c[j]) && (c[j] <= 15)) {
                        codeArray[i * 2 + j] = (byte)((c[j] - 10) + 0x41);
                    } else  {
                        codeArray[i * 2 + j] = (byte)(0x3f);
                    }
                }
            }

            // The array holds only ASCII codes, so decoding it with the platform default charset
            // yields the same characters.
            return new String(codeArray);
        }

        return("");
    }

    /** コピー
     * @retval [このオブジェクト]
     */
    public final DeviceCategoryStatus copy()
    {
        DeviceCategoryStatus result;

        result = new DeviceCategoryStatus();

        // Lists are copied with new ArrayList, which is shallow: the copy has its own list, but
        // the elements are shared with this object. Byte arrays are cloned, device objects go
        // through TargetDeviceInfo.copy, and null fields stay null.
        result.categoryNumber = this.categoryNumber;
        result.categoryIds = new ArrayList(this.categoryIds);
        result.multiLanguageStrings = new ArrayList(this.multiLanguageStrings);
        result.deviceDescriptions = new ArrayList(this.deviceDescriptions);
        if ( this.dmrDescription != null ) {
            result.dmrDescription = new String(this.dmrDescription);
        }
        if ( this.sndCode != null ) {
            result.sndCode = this.sndCode.clone();
        }
        if ( this.rcvCode != null ) {
            result.rcvCode = this.rcvCode.clone();
        }
        result.connectionId = this.connectionId;
        result.foundStatus = this.foundStatus;
        result.connectedStatus = this.connectedStatus;
        result.ipAddressSetting = this.ipAddressSetting;
        result.autoFoundDevices = new ArrayList(this.autoFoundDevices);
        if ( this.selectedDevice != null ) {
            // TargetDeviceInfo.copy also sets the source device's null string fields to "", so
            // copying this status changes this object's devices.
            result.selectedDevice = this.selectedDevice.copy();
        }
        if ( this.manualIpDevice != null ) {
            result.manualIpDevice = this.manualIpDevice.copy();
        }
        if ( this.lastMemoryDevice != null ) {
            result.lastMemoryDevice = this.lastMemoryDevice.copy();
        }
        if ( this.demoDevice != null ) {
            result.demoDevice = this.demoDevice.copy();
        }
        if ( this.htmlDirectoryName != null ) {
            result.htmlDirectoryName = new String(this.htmlDirectoryName);
        }
        result.curVersion = this.curVersion;
        result.newVersion = this.newVersion;
        if ( this.newVersionName != null ) {
            result.newVersionName = new String(this.newVersionName);
        }

        return(result);
    }

    /** 最終接続デバイスメモリ設定
     * @param [in] newInfo
     * @retval なし
     */
    public final void setLastMemoryDevice(TargetDeviceInfo newInfo)
    {
        this.lastMemoryDevice = newInfo;
    }

    /** デバイスカテゴリ更新
     * @param [in] src
     * @retval なし
     */
    public final void updateFrom(DeviceCategoryInfo src)
    {
        // Data for a different category number is ignored, and nothing here is changed.
        if ( src.categoryNumber != this.categoryNumber )
        {
            return;
        }

        // matchesCategoryIds also returns false when this object has no ids yet or src.categoryIds
        // is null or empty, so the first update of a fresh status always resets the connection
        // state.
        boolean changeCat = false;

        /* カテゴリ識別ID更新判定 */
        if ( this.matchesCategoryIds(src.categoryIds) == false )
        {
            changeCat = true;
        }

        if ( changeCat )
        {
            // Devices found or chosen under the old ids may not belong to the new definition, so
            // the flags go to NO, the IP setting goes back to automatic and every stored device is
            // dropped.
            this.foundStatus = Common.eFlgStatus.NO;
            this.connectedStatus = Common.eFlgStatus.NO;
            this.ipAddressSetting = Common.eSettingIpAddress.IP_ADDRESS_AUTO;
            this.autoFoundDevices.clear();
            this.selectedDevice = null;
            this.manualIpDevice = null;
            this.lastMemoryDevice = null;
            this.demoDevice = null;
        }

        // Each list is emptied and then replaced by a fresh copy of src's list, so a null list in
        // src leaves an empty list here.
        this.categoryIds.clear();
        if ( src.categoryIds != null )
        {
            this.categoryIds = new ArrayList(src.categoryIds);
        }

        this.multiLanguageStrings.clear();
        if ( src.multiLanguageStrings != null )
        {
            this.multiLanguageStrings = new ArrayList(src.multiLanguageStrings);
        }

        this.deviceDescriptions.clear();
        if ( src.deviceDescriptions != null )
        {
            this.deviceDescriptions = new ArrayList(src.deviceDescriptions);
        }

        this.dmrDescription = null;
        if ( src.dmrDescription != null )
        {
            this.dmrDescription = new String(src.dmrDescription);
        }

        this.sndCode = null;
        // Cloning keeps later changes to src's arrays from reaching this object; a null code in
        // src leaves null here.
        if ( src.sndCode != null )
        {
            this.sndCode = src.sndCode.clone();
        }

        this.rcvCode = null;
        if ( src.rcvCode != null )
        {
            this.rcvCode = src.rcvCode.clone();
        }

        this.demoDevice = null;
        if ( src.lastMemoryDevice != null) {
            this.demoDevice = src.lastMemoryDevice.copy();
        }

        this.htmlDirectoryName = null;
        if ( src.htmlDirectoryName != null )
        {
            this.htmlDirectoryName = new String(src.htmlDirectoryName);
        }

        // curVersion and connectionId keep their values; only the new version and its name are taken
        // from src.
        this.newVersion = src.newVersion;
        // newVersion is always taken from src, and the name is reset to null when src has none.
        this.newVersionName = null;
        if ( src.newVersionName != null )
        {
            this.newVersionName = new String( src.newVersionName);
        }

        return;
    }

    /** カテゴリ識別ID一致判定
     * @param [in] ids
     * @retval true : 条件に合致
     */
    public final boolean matchesCategoryIds(ArrayList ids)
    {
        int i;
        int j;

        /* 引数チェック */
        if ( (ids == null) || (ids.size() <= 0) || (this.categoryIds.size() <= 0) || (this.categoryIds.size() > ids.size()) )
        {
            // The match fails when ids is null or empty, when this object has no ids, or when this
            // object has more ids than ids, since each of its ids needs its own entry in ids.
            return(false);
        }

        // The working copy keeps the caller's list unchanged. Removing each matched entry means it
        // can be used only once: this [A, B] against ids [b, a, c] matches, but this [A, A]
        // against [a, b] fails on the second A.
        ArrayList all_ids = new ArrayList(ids);

        for ( i = 0; i < this.categoryIds.size(); i++ )
        {
            String findCat = (String)this.categoryIds.get(i);
            int count = all_ids.size();

            for ( j = 0; j < count; j++ )
            {
                if ( ((String)all_ids.get(j)).equalsIgnoreCase(findCat) )
                {
                    all_ids.remove(j);
                    break;
                }
            }
            // j reaches count only when no entry matched the current id, so the search stops
            // there.
            if ( j >= count )
            {
                break;
            }
        }

        // An early break leaves i below the size, meaning some id had no match; ids that are not
        // in this object's list never cause a failure.
        if ( i < this.categoryIds.size() )
        {
            return(false);
        }

        return(true);
    }

    /** 最終接続デバイス情報の追加
     * @param   なし
     * @retval  なし
     */
    public final void addAutoDevice() {
        // Nothing is added unless the IP setting is automatic and a last-memory device exists.
        boolean addFlg = false;

        /* 追加判定 */
        if ( (Common.eSettingIpAddress.IP_ADDRESS_AUTO == this.ipAddressSetting) && (this.lastMemoryDevice != null) ) {
            addFlg = true;

            /* 追加済チェック */
            for(int i = 0; i < this.autoFoundDevices.size(); i++) {
                TargetDeviceInfo devInfo = (TargetDeviceInfo)this.autoFoundDevices.get(i);
                // Devices are treated as the same when their MAC addresses match, ignoring case,
                // so a last-memory device already found by search is not added twice.
                if ( devInfo.macAddress.equalsIgnoreCase(this.lastMemoryDevice.macAddress) ) {
                    addFlg = false;
                    break;
                }
            }

            /* 最終接続デバイスを追加 */
            if ( addFlg == true ) {
                // A copy is stored, so later changes to lastMemoryDevice do not change the list
                // entry.
                this.autoFoundDevices.add(this.lastMemoryDevice.copy());
            }
        }
    }

    /** ログ出力
     * @param   なし
     * @retval  なし
     */
    public final void logDetails() {
        int i;

        // Nothing is logged unless Common.logLevel is above zero; every line uses an empty tag.
        if ( Common.logLevel > 0 ) {
            Log.d("", "Device Category Number = " + this.categoryNumber);

            /* カテゴリ識別ID */
            for (i = 0; i < this.categoryIds.size(); i++) {
                Log.d("", "  CategoryID[" + i + "] : " + (String)this.categoryIds.get(i));
            }

            /* Multi Language */
            Log.d("", "  Multi Language");
            for (i = 0; i < this.multiLanguageStrings.size(); i++) {
                Map data = (Map)this.multiLanguageStrings.get(i);
                String language = (String)data.get("Language");
                String s = (String)data.get("String");
                Log.d("", "    <" + language + "> : " + s);
            }

            /* デバイス一覧記述 */
            for (i = 0; i < this.deviceDescriptions.size(); i++) {
                Log.d("", "  Device Description[" + i + "] : " + (String)this.deviceDescriptions.get(i));
            }

            /* DMR一覧記述 */
            if ( this.dmrDescription != null ) {
                Log.d("", "  DMR Description : " + this.dmrDescription);
            }

            /* SNDコード */
            if ( this.sndCode != null ) {
                // The codes are logged as hex text, for example bytes 0x01 0xFF give "01FF".
                String workCode = toHexString(this.sndCode);
                Log.d("", "  SndCode  : " + workCode);
            }

            /* RCVコード */
            if ( this.rcvCode != null ) {
                String workCode = toHexString(this.rcvCode);
                Log.d("", "  RcvCode  : " + workCode);
            }

            /* HTML版 */
            Log.d("", " ");
            Log.d("", "  HTML");
            if ( this.htmlDirectoryName != null ) {
                Log.d("", "    Directory Name : " + this.htmlDirectoryName);
            }
            Log.d("", "    Cur Version : " + this.curVersion);
            if ( this.newVersionName != null ) {
                Log.d("", "    New Version : " + this.newVersion + ", <" + this.newVersionName + ">");
            }

            /* 接続設定 */
            Log.d("", " ");
            if ( Common.eSettingIpAddress.IP_ADDRESS_AUTO == this.ipAddressSetting ) {
                Log.d("", "  ConnectType  : Manual IP");
            } else {
                Log.d("", "  ConnectType  : Auto Search");
            }

            /* [Selected]デバイス */
            if ( this.selectedDevice != null ) {
                Log.d("", "  Device [Selected]");
                this.selectedDevice.logInfo();
            } else {
                Log.d("", "  Device [Selected]    : null");
            }

            /* [Manual IP]デバイス */
            if ( this.manualIpDevice != null ) {
                Log.d("", "  Device [Manual IP]");
                this.manualIpDevice.logInfo();
            } else {
                Log.d("", "  Device [Manual IP]   : null");
            }

            /* [Last Memory] */
            if ( this.lastMemoryDevice != null ) {
                Log.d("", "  Device [Last Memory]");
                this.lastMemoryDevice.logInfo();
            } else {
                Log.d("", "  Device [Last Memory]   : null");
            }

            /* [Demo]デバイス */
            if ( this.demoDevice != null ) {
                Log.d("", "  Device [Demo Mode]");
                this.demoDevice.logInfo();
            } else {
                Log.d("", "  Device [Demo Mode]   : null");
            }
        }

        return;
    }

    /**
     * 言語ごとの名前取得
     * @param [in] langName
     * @retval 言語ごとの名前
     */
    public final String getLocalizedString(String langName)
    {
        // Each entry of multiLanguageStrings is a Map with "Language" and "String" keys, and
        // entries with no language are skipped.
        int i;
        String name = null;
        String engName = null;

        for (i = 0; i < this.multiLanguageStrings.size(); i++)
        {
            Map data = (Map)this.multiLanguageStrings.get(i);
            String language = (String)data.get("Language");

            if (language == null)
            {
                continue;
            }

            // A match on the requested language, ignoring case, wins at once and ends the search,
            // even when an English entry was seen earlier.
            if (language.equalsIgnoreCase(langName))
            {
                name = (String)data.get("String");
                break;
            }

            // The last English entry seen is kept as a fallback in case the requested language
            // never appears.
            if (language.equalsIgnoreCase("English"))
            {
                engName = (String)data.get("String");
            }
        }

        // For [English: "Amp", Japanese: "アンプ"], "japanese" gives "アンプ", "French" gives "Amp", and
        // a list with neither gives null; a null langName never matches, so it also falls back to
        // English.
        if ((name == null) && (engName != null))
        {
            name = engName;
        }
        return(name);
    }
}
