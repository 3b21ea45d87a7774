package jp.selvedex.avsoft.android.a;

import java.util.EventObject;

/**
 * コネクション対象機器のリスナーData Class
 */
public final class DeviceEvent extends EventObject {

    //　コネクション対象機器の情報
    public DeviceInfo info;

    /**
     * コンストラクタ
     *
     * @param obj
     * @param _info
     */
    public DeviceEvent(Object obj, DeviceInfo _info) {
        // source must be non-null, as EventObject requires.
        super(obj);

        //コネクション対象機器のリスナーData定義
        info = _info;
    }
}
