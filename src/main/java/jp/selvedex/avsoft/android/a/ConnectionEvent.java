/*
 * Event that pairs a source object with a DeviceInfo held in the public info field.
 */
package jp.selvedex.avsoft.android.a;

import java.util.EventObject;

/**
 * 接続、切断通知イベント　Class
 */
public final class ConnectionEvent extends EventObject {

    //IP Remoteオブジェクト情報
    public DeviceInfo info;

    //コンストラクタ
    public ConnectionEvent(Object obj, DeviceInfo _info) {

        super(obj);
        info = _info;
    }
}
