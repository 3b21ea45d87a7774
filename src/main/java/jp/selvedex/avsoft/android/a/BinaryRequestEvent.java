/*
 * Event that carries only its source, for binary requests; it adds no fields.
 */
package jp.selvedex.avsoft.android.a;

import java.util.EventObject;

/**
 * バイナリリクエスト用イベント定義
 */
public final class BinaryRequestEvent extends EventObject {

    /**
     * コンストラクタ
     *
     * @param source
     */
    public BinaryRequestEvent(Object source) {
        super(source);
    }
}
