package jp.selvedex.avsoft.android.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * 接続先のIP Remoteより受信したデータを管理する
 */
public final class ReceiverThread extends Thread {

    //接続先IP Remoteの情報
    DeviceInfo info = new DeviceInfo();

    public ClientStub stub;

    //ポーリングスケジューラー
    PollScheduler poller = new PollScheduler();

    //リスナーの稼働状態
    private boolean running = true;

    //クライアント
    TcpClient client = null;

    //接続したCilentのSocket
    Socket socket = null;

    //受信したバイナリデータ
    byte[] buffer = null;;

    //接続、切断通知Notifier
    ConnectionNotifier notifier = null;

    //バイナリデータが通知されたことを知らせる
    ConnectionBroadcaster broadcaster = null;

    //バイナリプロトコルリクエスト＋レポート処理
    BinaryRequest binaryRequest = null;

    String lastCommand = null;

    /**
     * コンストラクタ
     *
     * @param client
     * @param socket
     * @param _notifier
     * @param _broadcaster
     * @param _binaryRequest
     */
    public ReceiverThread(TcpClient client, Socket socket, ConnectionNotifier _notifier, ConnectionBroadcaster _broadcaster, BinaryRequest _binaryRequest ) {

        //TCP Client定義
        this.client = client;

        //TCP Socket
        this.socket = socket;

        //接続、切断通知Notifier
        notifier = _notifier;

        //IP Remoteバイナリデータ通知Notifier。EVENT情報はここに渡す。
        broadcaster = _broadcaster;

        //バイナリプロトコルフォーマットの定義者（リクエスト＋レポート）
        binaryRequest = _binaryRequest;

        //IP Remote情報を一部設定
        info.ipAddress = socket.getInetAddress().toString().replace("/","");
        // Remote port of the already connected socket.
        info.port = socket.getPort();
        info.connected = true;
        lastCommand = null;

        stub = null;
    }

    /**
     * 受信スレッドを停止
     */
    public final void stopReceiving() {

        try {
            // Clearing running and then shutting input makes a blocked read return -1. The loop
            // then ends through the len <= 0 path and its catch, which fires the disconnect event.
            running = false;
            socket.shutdownInput();
            // Skipped if shutdownInput throws.
            poller.stop();
        }
        catch (IOException e) {
        }
     }

    /**
     * IP Remoteから受信したデータを接続先へ通知する
     */
    @Override
    public final void run() {

        //IP Remoteからの受信バッファとして256バイトを予約
        byte[] rbuf = new byte[256];

        try {
            //IP RemoteからのStreamData
            InputStream in = this.socket.getInputStream();
            while (running) {
                try {
                    //inputStreamからbuffer配列にバッファー読み込み
                    int len = in.read(rbuf);
                    // Covers -1 from a closed peer or shut input. The throw below routes to the
                    // catch that fires the disconnect event, stops the poller, closes the socket
                    // and ends the thread.
                    if (len <= 0) {
                        throw new IOException();
                    }

                    // Without a broadcaster the bytes are read and dropped. A read returns 1-256
                    // bytes with no message boundaries, so one broadcast may hold part of a
                    // message or several.
                    if (broadcaster != null) {
                        System.out.println("Received EVENT");

                        //IP Remoteから受信したデータを配列に格納
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Copies out of rbuf, because the next read overwrites it.
                        baos.write(rbuf, 0, len);
                        info.data = null;
                        info.data = baos.toByteArray();

                        //IP Remoteから受信したデータをBroadcasterに送信
                        broadcaster.broadcast(info);
                    }
                }
                catch (IOException ex) {
                    info.connected = false;
                    if (notifier != null)
                        notifier.fireEvent(info);
                    poller.stop();
                    this.socket.close();
                    return;
                }
            }
        }
        catch (IOException e) {
            // Reached if getInputStream() fails or close() throws in the inner catch.
            poller.stop();
            System.err.println(e);
        }

    }
}
