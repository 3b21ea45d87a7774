/*
 * Client side of one TCP link. connect opens the socket, fires the connect notice, starts a
 * ReceiverThread for incoming data, and sends a CON line with the client id and name. send encodes
 * a command as a CR-terminated UTF-8 line or, in binary mode, as a frame, then writes it with
 * retries. disconnect stops the receiver and then closes the socket.
 */
package jp.selvedex.avsoft.android.a;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * クライアント側にて動作するTCP Class
 */
public final class TcpClient {

    //Socketクラス
    Socket socket = null;

    //IP Remote受信スレッド
    public ReceiverThread receiver = null;

    //接続先情報
    DeviceInfo info = null;

    //接続、切断通知Listener
    ConnectionNotifier notifier = null;

    //IP Remoteバイナリデータ通知Listener
    ConnectionBroadcaster broadcaster = null;

    //バイナリプロトコル制御フラグ (true:有効、false:無効)
    boolean binaryMode = false;

    //バイナリプロトコルリクエスト処理
    BinaryRequest binaryRequest = null;

    //バイナリプロトコルレポート処理
    BinaryRequest binaryReply = null;

    /**
     * コンストラクタ
     */
    public TcpClient(ConnectionNotifier _notifier, ConnectionBroadcaster _broadcaster, String _clientId, String _clientName) {

        //接続、切断通知Listener
        notifier = _notifier;

        //IP Remoteバイナリデータ通知Listener
        broadcaster = _broadcaster;

        //接続先情報
        info = new DeviceInfo();

        //クライアントID
        info.clientId = _clientId;

        //クライアント名
        info.clientName = _clientName;

        //バイナリプロトコル制御用リクエスト
        binaryRequest = null;

        //バイナリプロトコル制御用レポート
        binaryReply = null;
    }

    /**
     * Pause処理
     *
     * @param timeout
     */
    private synchronized void pause(long timeout) {
        // wait needs this object's monitor, which synchronized supplies; it returns after the
        // timeout or on notify, and an interrupt ends it early and is swallowed.
        try {
            // Thread を停止する
            wait(timeout);
        }
        catch (InterruptedException iex) {
            // nothing to do
        }
    }

    /**
     * 指定されたIP Remote接続切断主処理
     */
    public final void disconnect() {
        // Does nothing while isConnected is false; the receiver is stopped before the socket
        // closes.
        if (isConnected()) {
            try {
                //IP Remoteデータの受信を停止
                receiver.stopReceiving();

                //IP Remoteとのコネクションを閉じる
                socket.close();
                socket = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 指定されたIP Remoteへアスキーデータ（または、バイナリデータ）送信
     *
     * @return true/false
     */
    public final boolean send(String command) {

        //本Byte型テータ生成変数
        byte[] bytes = null;

        //送信リトライ回数
        int trial = 0;

        //送信制御用フラグ (true; 送信完了、false:リトライ)
        boolean sent = false;

        //送信コマンドをアスキーコードからByte型に変換
        try {
            if (binaryMode) {

                //バイナリプロトコル利用
                if (binaryRequest == null) {

                    //バイナリフレームを生成（0x02、0x82、データ長、データ、0x01、チェックサム）
                    int len = command.length();
                    // len counts characters yet indexes commandBytes as bytes; the two agree only
                    // when each character is one UTF-8 byte, as in ASCII.
                    byte[] commandBytes = command.getBytes("UTF8");
                    // Payloads are capped at 256 bytes, and longer commands are cut off.
                    if (len > 256) {
                        len = 256;
                    }
                    // 4 header bytes, len payload bytes, the 0x01 byte and a checksum byte make
                    // 6+len.
                    bytes = new byte[6+len];
                    bytes[0] = 0x02;
                    bytes[1] = (byte)0x82;
                    // The length is big-endian, so len 5 is stored as 0x00 then 0x05.
                    bytes[2] = (byte) ((len >> 8) & 0xFF);
                    bytes[3] = (byte) (len & 0xFF);
                    int i;
                    int p = 4;
                    for (i=0; i<len; i++) {
                        bytes[p++] = commandBytes[i];
                    }
                    // After this, p is 5+len, the last index, which takes the checksum.
                    bytes[p++] = 0x01;

                    // XOR of all earlier bytes, built on the array's initial zero; for command "A"
                    // the frame is 02 82 00 01 41 01 with checksum C1.
                    for (i=0; i<p; i++) {
                        bytes[p] ^= bytes[i];
                    }
                }
                else {

                    //バイナリプロトコルヘッダー生成
                    bytes = binaryRequest.getPayload();
                }
            }
            else {

                //バイナリプロトコルを利用しない・・・リターンコードを加える。
                bytes = (command + "\r").getBytes("UTF8");
            }
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
            bytes = null;
        }

        //接続状態か?
        if (isConnected()) {
            //送信できるまで最大10回リトライする
            do {

                //Sending Dataを書き込む
                try {
                    socket.getOutputStream().write(bytes);
                    sent = true;
                }
                catch (IOException e) {

                    //リトライ回数を１上げる
                    trial++;

                    //スレッドを一旦停止
                    this.pause(20);

                    //メッセージ送信をやめる
                    if (trial == 10) {
                        // Reached on the tenth failed write, after ten 20 ms pauses, about 200 ms
                        // in all.
                        return false;
                    }

                    //送信ステータスを未送信にセット
                    sent = false;
                }
            } while(sent != true);
        }
        else {

            //未送信
            return false;
        }

        //送信完了
        return sent;
    }

    /**
     * 指定されたIP Remoteへの接続主処理
     *
     * @param ipaddr
     *            String
     * @param port
     *            int
     * @return
     */
    public final boolean connect(String ipaddr, int port) {

        boolean connected = false;                 //接続状態（true: connect）
        // This constructor throws IllegalArgumentException, outside the try, for a port outside 0
        // to 65535.
        InetSocketAddress isa = new InetSocketAddress(ipaddr, port);

        try {

            socket = new Socket();
            // The handshake may take at most 500 ms; a timeout is caught below, and connect
            // returns false.
            socket.connect(isa, 500);
            if (socket != null) {

                //接続先情報を保持
                info.ipAddress = socket.getInetAddress().toString();
                // This keeps the leading slash from InetAddress.toString, which ReceiverThread
                // strips from its own copy.
                info.port = socket.getPort();
                info.connected = true;

                //接続通知を発信
                if (notifier != null)
                    notifier.fireEvent(info);

                //接続先のIP Remote受信スレッドを開始
                receiver = new ReceiverThread(this, socket, notifier, broadcaster, binaryReply);
                receiver.setName("PClientThread");
                // The receiver is reading before the CON line goes out, and connect returns true
                // whatever that send returns.
                receiver.start();

                //１秒停止する
                pause(1000);

                //クライアント情報を接続先へ送信する
                send("CON " + info.clientId + " " + info.clientName);

                //接続完了にセット
                connected = true;
            }
            else {

                //接続できず
                connected = false;
            }
        }
        catch (SocketTimeoutException exception) {
            System.out.println("SocketTimeout");
            connected = false;
        }
        catch (Exception err) {
        }
        // False after a timeout or any other exception; the latter is swallowed silently.
        return connected;
    }

    /**
     * IP Remoteの応答状態を照会(接続=true、非接続=false）
     */
    public final boolean isConnected() {
         // False before connect(), after disconnect(), which leaves socket null, and once the
         // receiver thread has closed the socket.
         return (socket != null)?(socket.isConnected() && !socket.isClosed()):false;
     }
}
