/*
 * Holds at most one ConnectionListener and forwards connect and disconnect notices to it.
 * setListener replaces any earlier listener.
 */
package jp.selvedex.avsoft.android.a;

/**
 * 接続、切断通知Notifier Class
 */
public final class ConnectionNotifier {

    //接続、切断通知Listener
    private ConnectionListener listener;

    /**
     * コンストラクタ
     */
    public ConnectionNotifier() {
        listener = null;
    }

    /**
     * Listenerの登録
     *
     * @param theListener
     */
    public final void setListener(ConnectionListener theListener) {
        listener = theListener;
    }

    /**
     * コネクションイベント発信
     *
     * @param _info
     */
    public final void fireEvent(DeviceInfo _info) {

        // With no listener set, the notice is dropped.
        if (listener != null) {

            // The DeviceInfo argument is not passed on.
            listener.onConnectionEvent();
        }
    }
}
