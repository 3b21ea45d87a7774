package jp.selvedex.avsoft.android.a;

import java.util.EventListener;

/**
 * バイナリデータを提供するイベントリスナー定義
 */
public interface BinaryRequestListener extends EventListener {

    /**
     * イベントリスナーのためのメソッド
     */
    public byte[] getPayload();
}
