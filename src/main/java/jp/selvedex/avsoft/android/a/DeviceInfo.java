package jp.selvedex.avsoft.android.a;

/**
 * IP Remoteクラス
 */
public final class DeviceInfo {

    //******デバイス情報データ*********
    //product info
    public String ipAddress;                // IP Address
    /**
     * Boxed fields start at 0 in the constructor, not null.
     */
    public Integer port;                    // Port
    public Integer tcpPort;                 // TCP Port
    //end of デバイス情報データ

    //接続状態（true:接続、false:切断）
    public boolean connected;

    //受信したバイナリデータ本体
    public byte[] data;

    //クライアントID
    public String clientId;
    //クライアント名
    public String clientName;

    //プロトコルバージョン
    public Integer protocolVersion;

    //device status
    public Integer status;

    public boolean enabled;

    //製品型番
    public String modelName;                // Device Model Name

    public Integer flags;                    //reserved

    public Integer kind;

    /**
     * コンストラクター
     */
    public DeviceInfo() {

        //******デバイス情報データ*********
        //product info
        ipAddress = "";                // IP Address
        // Strings start empty and numbers at 0. Only data starts null.
        port = 0;                    // Port
        tcpPort = 0;                 // TCP Port
        //end of デバイス情報データ

        //接続状態（true:接続、false:切断）
        connected = false;

        //受信したバイナリデータ本体
        data = null;

        //クライアントID、クライアント名
        clientId = "";
        clientName = "";

        //プロトコルバージョン
        protocolVersion = 1;

        //device status
        status = 0;

        // enabled and protocolVersion (1) are the only non-zero defaults.
        enabled = true;

        //製品型番
        modelName = "";                // Device Model Name

        flags = 0;                    //reserved

        kind = 0;
    }
}
