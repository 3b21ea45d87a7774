/*
 * Passes received device data to registered DeviceListeners. addListener appends to a raw list,
 * and broadcast walks that list in insertion order, giving each listener its own new DeviceEvent
 * that wraps the same DeviceInfo.
 */
package jp.selvedex.avsoft.android.a;

import java.util.ArrayList;

/**
 * 受信データ通知の発信Class
 */
public final class ConnectionBroadcaster {

    // 登録済みListenerのリスト
    protected ArrayList listeners = null;

    /**
     * コンストラクタ
     */
    public ConnectionBroadcaster() {

        super();
        listeners = new ArrayList();
    }

    /**
     * ArrayList.remove(Object) drops only the first null entry, so two nulls need two calls.
     */
    public final void prune() {
        listeners.remove(null);
    }

    /**
     * 登録済みListenerへ受信データを通知
     *
     * @param info
     */
    public final void broadcast(DeviceInfo info) {
        // A listener added twice is called twice per broadcast.
        for (int ix=0; ix<listeners.size(); ix++) {
            ((DeviceListener)listeners.get(ix)).onDeviceEvent(new DeviceEvent(this, info));  //fire event
        }
    }

    /**
     * 引数のオブジェクトをListenerリストに追加
     *
     * @param listener
     */
    public final void addListener(DeviceListener listener) {
        listeners.add(listener);     // add new listener
    }
}
