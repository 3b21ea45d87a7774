package jp.selvedex.avsoft.android.controlapp.communication;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.b.AvDeviceFinder;
import jp.selvedex.avsoft.android.controlapp.download.DownLoadDescription;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * 通信.
 * 通信スレッド外から呼び出される要求を、通信スレッドへ渡す.<br>
 *
 * 本クラスのインスタンスは下記の１つしか存在しない.
 * <ul>
 *     <li>{@link #instance}</li>
 * </ul>
 *
 * 通信スレッドの個数は下記の１つしかない.
 * <ul>
 *     <li>{@link #thread}</li>
 * </ul>
 *
 * 本クラスは下記のオブジェクトを保持する.
 * <ul>
 *     <li>{@link #controlPoint}</li>
 * </ul>
 *
 * スレッド間の連携は下記のハンドラ経由で行う.
 * <ul>
 *     <li>{@link #thread} の {@link ThreadCommunication#handler}</li>
 * </ul>
 *
 * @see ThreadCommunication
 */
public class Communication {
    /** 本クラスのインスタンス. */
    static Communication instance = null;
    /** タイムアウト (ms). */
    private final long timeout = 100L;

    /** アプリのコンテキスト. */
    Context context = null;

    /** ControlPoint のインスタンス. */
    AvDeviceFinder controlPoint = null;

    /** コールバック通知時の呼び出し先オブジェクトのリスト. */
    Object[] callbackTargets = null;
    /** コールバック通知時の呼び出し先のメソッドのリスト. */
    Method[] callbackMethods = null;

    /** メモリ管理. */
    MemoryController memoryController;

    /** DMR 取得. */
    DownLoadDescription downloadDescription;

    /** 通信処理の状態. */
    eStatusConnect connectStatus;
    /** 接続失敗時のエラーコード. */
    int errorCode;

	/** 通信スレッド. */
	ThreadCommunication thread;

	/**
	 * コンストラクタ<br>
	 * データを初期化し、通信スレッドを起動する.
	 */
	private Communication() {
		memoryController = MemoryController.getInstance();
		downloadDescription = DownLoadDescription.getInstance();

	    connectStatus = eStatusConnect.STATUS_STABILITY;
	    errorCode = 0;

        // Three callback slots, indexed by eventID: 0 is called when a request finishes, 1 on a
        // failure, and 2 with each received command string.
        callbackTargets = new Object[3];
        callbackMethods = new Method[3];

        // コネクションスレッドの生成
		thread = new ThreadCommunication(this);
		// 通信スレッド スタート
		thread.start();
		// Requests are posted to the thread's handler, so wait until run() has made it
		while (thread.handler == null) Thread.yield();
	}
	
	/**
	 * インスタンスを取得<br>
	 * ただし、取得時に未生成の場合は生成し、通信スレッドを開始する.
	 * 
	 * @return インスタンス
	 */
	public static Communication getInstance() {
		if (null == instance) {
			// The first call creates the instance and starts the communication thread. After
			// finishThread clears instance, the next call builds a new instance and a new thread.
			instance = new Communication();
		}
		return instance;
	}

	/**
	 * 指定したカテゴリ の機器と接続を試みるリクエスト.<br>
	 * 
	 * 通信スレッドのメッセージキューに「接続を開始」を登録し、呼び出し元はすぐに処理を戻る.
	 * 
	 * @param category カテゴリ
	 */
	public final void startConnect(int category) {
		// Like the other request methods, this returns before the work runs. Results arrive
		// through the callback slots.
		thread.postStartConnect(category);
	}

	/**
	 * アプリのコンテキストを設定するリクエスト.
	 * 
	 * @param con アプリのコンテキスト
	 */
	public final void setContext(Context con) {
	    context = con;
	}

    /**
     * コールバックデータを登録する.
     *
     * @param caller         コールバックのインスタンス.
     * @param callback       コールバックを実行する関数.
     * @param eventID        呼び出し箇所の番号.
     */
    public final void registerCallback(
        final Object caller
        , final Method callback
        , final int eventID) {
        // Slots exist only for eventID 0 to 2, so higher IDs are ignored.
        if (3 <= eventID) {
            return;
        }
        // A null caller or method leaves the slot as it was.
        if ((caller == null) || (callback == null)) {
            return;
        }
        callbackTargets[eventID] = caller;
        callbackMethods[eventID] = callback;
    }

    /**
     * コマンド送信.<br>
     * 
     * 通信スレッドのメッセージキューに「コマンド送信」を登録し、呼び出し元はすぐに処理を戻る.
     * 
     * @param command コマンド
     */
    public final void sendCommand(String command) {
    	thread.postCommand(command);
    }

	/**
     * 接続中カテゴリのフィルタコマンド一覧を登録するリクエスト.
     *
     * @param commands コマンド一覧
     */
    public final void registerFilterCommands(ArrayList commands) {
        thread.postFilterCommands(commands);
    }

    /**
     * WiFi 変更通知.<br>
     * 全機器と切断し、WiFi 状態を記録する.
     *
     * @param enable WiFi 接続ならtrue
     * @param reconnect trueなら接続を開始し直し、falseなら完了を通知する
     */
    public final void notifyWifiState(boolean enable, boolean reconnect) {
        thread.postWifiState(enable, reconnect);
    }

	/**
	 * 機器との接続切断を行う.<br>
	 * 
	 * 通信スレッドのメッセージキューに「切断」を登録し、呼び出し元はすぐに処理を戻る.
	 */
	public final void disconnect() {
    	thread.postDisconnect();
	}

	/**
	 * 指定したカテゴリで探索を行う.<br>
	 * 
	 * 通信スレッドのメッセージキューに探索を登録し、呼び出し元はすぐに処理を戻る.
	 * 
	 * @param category カテゴリ
	 */
	public final void search(int category) {
	    thread.postSearch(category);
	}

    /**
     * コールバックデータを解除する.
     *
     * @param caller         コールバックのインスタンス.
     * @param callback       コールバックを実行する関数.
     * @param eventID        呼び出し箇所の番号.
     */
    public final void unregisterCallback(
        final Object caller
        , final Method callback
        , final int eventID) {
        if (3 <= eventID) {
            return;
        }

        // The slot is cleared only when both the object and the method are the stored ones,
        // compared by reference, so a different registrant's callback stays.
        if ((callbackTargets[eventID] == caller) && (callbackMethods[eventID] == callback)) {
            callbackTargets[eventID] = null;
            callbackMethods[eventID] = null;
        }
    }

    /**
     * DMR 更新.
     */
    public final void updateDescription() {
        thread.postUpdateDescription();
    }

	/**
	 * 通信の開始.
	 *
	 * @param category カテゴリ番号
	 */
	public final void connect(int category) {
	    thread.postConnect(category);
	}

    /**
     * 通信ステータスコードの取得.
     *
     * @param category カテゴリ
     *
     * @return ステータスコード
     */
    public final int getStatusCode(int category) {
        return thread.getStatusCode(category);
    }

	/**
	 * 通信エラー表示用のテキストを取得する。<br>
	 * 
	 * @return テキスト
	 */
	public final String getErrorText() {
		String text = "";
		text += "(Error Code : ";

		// This is the status code of the current category followed by errorCode, zero-padded to
		// three digits. Status 5 with errorCode 7 gives "(Error Code : C5007)", and with errorCode
		// 115 it gives "C5115".
		text += "C" + thread.getStatusCode(thread.category)
		+ String.format("%1$03d", errorCode);

		text += ")";

		return text;
	}

	/**
	 * 開放
	 */
	public final void release() {
		if (thread != null) {
			// postStop sets the stop flag at once, before its message is handled. Wait loops in
			// progress then end early, and queued requests other than the release are skipped.
			thread.postStop();
		}
	}
}
