/*
 * Hands out a binary payload by asking the held BinaryRequestListener; getPayload returns that
 * listener's bytes, or null while none is held.
 */
package jp.selvedex.avsoft.android.a;

/**
 * バイナリデータ取得用操作Class
 */
public final class BinaryRequest {

    // バイナリデータ提供Listener
    private BinaryRequestListener provider = null;

    /**
     * コンストラクタ
     */
    public BinaryRequest() {}

    /**
     * バイナリデータを取得
     *
     * @return Byte Array
     */
    public final byte[] getPayload() {
        byte[] data = null;
        if (provider != null) {
            data = provider.getPayload();
        }
        return data;
    }
}
