/*
 * Callback for connect and disconnect notices; it receives no arguments.
 */
package jp.selvedex.avsoft.android.a;

import java.util.EventListener;

/**
 * 接続、切断通知リスナー Interface
 */
public interface ConnectionListener extends EventListener {

    public void onConnectionEvent();
}
