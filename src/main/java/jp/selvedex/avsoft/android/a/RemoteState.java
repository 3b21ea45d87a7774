/*
 * Mutable protocol state: a ready flag, mode, sequence, three flag bytes, command, length, and
 * fixed 128-byte header and 256-byte payload buffers. The constructor allocates the buffers, then
 * reset zeroes every field and sets ready.
 */
package jp.selvedex.avsoft.android.a;

/**
 * IP Remote状態用内部情報ハンドラー
 */
public final class RemoteState {

    // Ready状態フラグ
    public boolean ready;

    // Mode情報
    public byte mode;

    // シーケンス番号
    public short sequence;

    public byte flagA;
    public byte flagB;
    public byte flagC;
    public short length;     // 受信データ長
    public byte[] header;    // バイナリプロトコルヘッダー格納用
    public byte[] payloadBuffer;    // ペイロードバッファ
    public byte command;

    /**
     * コンストラクタ
     */
    public RemoteState() {

        header = new byte[128];
        payloadBuffer = new byte[256];
        // reset writes into both arrays, so they must be allocated first.
        reset();
    }

    /**
     * Resetメソッド
     */
    private void reset() {

        command = 0x00;

        // IP Remote Ready
        ready = true;

        mode = 0x00;
        sequence = 0;

        flagA = 0x00;
        flagB = 0x00;
        flagC = 0x00;
        length = 0;
        // These loop bounds must match the allocated sizes, 128 and 256.
        for (int i=0; i<128; i++) {
            header[i]=0x00;
        }
        for (int i=0; i<256; i++) {
            payloadBuffer[i] = (byte) 0x00;
        }
    }
}
