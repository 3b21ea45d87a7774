/*
 * Describes one device found on the network (model, UUID, addresses, port, presentation URL and so
 * on) and provides static helpers that pull pieces out of UUID strings. copy builds an independent
 * instance, logInfo prints the filled-in fields, and getModelBaseName reduces the model name to
 * the text before its first slash.
 */
package jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo;

import android.util.Log;

import jp.selvedex.avsoft.android.controlapp.common.Common;

/**
 * 検索デバイス
 * @retval なし
 */
public class TargetDeviceInfo {
    /**
     * ModelName
     * @retval なし
     */
    public String modelName = null;

    /**
     * UUID
     * @retval なし
     */
    public String uuid = null;

    /**
     * デバイスタイプ
     * @retval なし
     */
    public String deviceType = null;

    /**
     * IPアドレス
     * @retval なし
     */
    public String ipAddress = null;

    /**
     * MACアドレス
     * @retval なし
     */
    public String macAddress = null;

    /**
     * デバイスID
     * @retval なし
     */
    public String deviceId = null;

    /**
     * Location
     * @retval なし
     */
    public String location = null;

    /**
     * フレンドリ名
     * @retval なし
     */
    public String friendlyName = null;

    /**
     * ポート番号
     * @retval なし
     */
    public int portNumber = 0;

    /**
     * インタフェースバージョン
     * @retval なし
     */
    public int serviceVersion = 0;

    /**
     * プレゼンテーション用URL
     * @retval なし
     */
    public String presentationUrl = null;

    /**
     * Description
     * @retval なし
     */
    public String description = null;

    /**
     * uuid:プレフィックス除外
     * @param [in] sourceStr
     * @retval 文字列
     */
    public static String stripUuidPrefix(String sourceStr)
    {
        String resultStr = null;

        // Only a leading, lowercase "uuid:" is removed, so "uuid:1234" gives "1234", a string
        // without the prefix comes back unchanged, and null gives null.
        if ( sourceStr != null )
        {
            /* uuid:除外 */
            resultStr = sourceStr.replaceFirst("^uuid:", "");
        }

        return (resultStr);
    }

    /**
     * UUID → MAC address
     * @param [in] uuid
     * @retval MacAddress
     */
    public static String extractMacFromUuid(String uuid) {
        String                 macAddress = null;

        // The offsets count from the first character, so a string that still carries a "uuid:"
        // prefix picks other characters; shorter strings give null.
        if ( uuid != null && uuid.length() >= 36 ) {
            String macHex = uuid.substring(24, 36);
            macAddress = "";
            for(int i = 0; i < macHex.length() / 2; i++) {
                // Characters 24 to 35 are split into six pairs joined by colons, and the leading
                // colon is dropped: "...-001122aabbcc" in a 36-character UUID gives
                // "00:11:22:AA:BB:CC".
                macAddress += ":" + macHex.substring(i*2, (i+1)*2);
            }
            macAddress = macAddress.substring(1).toUpperCase();
        }
        return (macAddress);
    }

    /**
     * 16桁目の特定文字列の抽出
     * @param [in] sourceStr
     * @retval 文字列
     */
    public static String extractUuidPart16(String sourceStr) {
        String                 resultStr = null;

        // This returns the two characters at indexes 16 and 17, uppercased; a null string or one
        // shorter than 18 characters gives null.
        if ( sourceStr != null && sourceStr.length() >= 18 ) {
            resultStr = sourceStr.substring(16, 18);
            resultStr = resultStr.toUpperCase();
        }

        return (resultStr);
    }

    /**
     * 23桁目の特定文字列の抽出
     * @param [in] sourceStr
     * @retval 文字列
     */
    public static String extractUuidPart22(String sourceStr) {
        String                 resultStr = null;

        // This returns the single character at index 22, uppercased; a null string or one shorter
        // than 23 characters gives null.
        if ( sourceStr != null && sourceStr.length() >= 23 ) {
            resultStr = sourceStr.substring(22, 23);
            resultStr = resultStr.toUpperCase();
        }

        return (resultStr);
    }

    /**
     * モデル基本名取得
     * @param [in] なし
     * @retval 先頭
     */
    public final String getModelBaseName() {
        String resultName = "";

        if ( this.modelName != null ) {
            // "ABC/2" gives "ABC", a name without a slash is returned whole, and a null model name
            // gives "".
            resultName = this.modelName.split("/")[0];
        }

        return (resultName);
    }

    /**
     * 検索デバイスのインスタンス化
     * @retval なし
     */
    public TargetDeviceInfo()
    {
    }

    /**
     * 情報のログ出力
     * @param なし
     * @retval なし
     */
    public final void logInfo()
    {
        // Output appears only when Common.logLevel is above zero. Null fields and a zero port are
        // skipped, and uuid, deviceType, location, serviceVersion and description are never
        // printed.
        if (Common.logLevel > 0)
        {
            /* モデル名 */
            if (this.modelName != null)
            {
                Log.d("", "    Model Name    : " + this.modelName);
            }

            /* デバイス名 */
            if (this.friendlyName != null)
            {
                Log.d("", "    Friendly Name : " + this.friendlyName);
            }

            /* IPアドレス */
            if (this.ipAddress != null)
            {
                Log.d("", "    IP Address    : " + this.ipAddress);
            }

            /* MACアドレス */
            if (this.macAddress != null)
            {
                Log.d("", "    MAC Address   : " + this.macAddress);
            }

            /* デバイスID */
            if (this.deviceId != null)
            {
                Log.d("", "    Device ID     : " + this.deviceId);
            }

            /* ポート番号 */
            if (this.portNumber != 0)
            {
                Log.d("", "    Port Number   : " + this.portNumber);
            }

            /*プレゼンテーション用URL*/
            if (this.presentationUrl != null)
            {
                Log.d("", "    presentation URL     : " + this.presentationUrl);
            }
        }
    }

    /**
     * コピー
     * @param なし
     * @retval コピー後の検索デバイス
     */
    public final TargetDeviceInfo copy()
    {
        TargetDeviceInfo result;

        result = new TargetDeviceInfo();

        // Before each field is copied, a null field on this object is replaced by "", so both this
        // object and the result end with "" rather than null for every string field.
        if ( this.modelName == null )
        {
            this.modelName = "";
        }
        result.modelName = new String(this.modelName);
        if ( this.uuid == null )
        {
            this.uuid = "";
        }
        result.uuid = new String(this.uuid);
        if ( this.deviceType == null )
        {
            this.deviceType = "";
        }
        result.deviceType = new String(this.deviceType);
        if ( this.ipAddress == null )
        {
            this.ipAddress = "";
        }
        result.ipAddress = new String(this.ipAddress);
        if ( this.macAddress == null )
        {
            this.macAddress = "";
        }
        result.macAddress = new String(this.macAddress);
        if ( this.deviceId == null )
        {
            this.deviceId = "";
        }
        result.deviceId = new String(this.deviceId);
        if ( this.location == null )
        {
            this.location = "";
        }
        result.location = new String(this.location);
        if ( this.friendlyName == null )
        {
            this.friendlyName = "";
        }
        result.friendlyName = new String(this.friendlyName);
        // The two int fields are copied as they are, including their default of 0.
        result.portNumber = this.portNumber;
        result.serviceVersion = this.serviceVersion;
        if ( this.presentationUrl == null )
        {
            this.presentationUrl = "";
        }
        result.presentationUrl = new String(this.presentationUrl);
        if ( this.description == null )
        {
            this.description = "";
        }
        result.description = new String(this.description);

        return(result);
    }
}
