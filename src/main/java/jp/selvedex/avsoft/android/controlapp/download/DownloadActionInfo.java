package jp.selvedex.avsoft.android.controlapp.download;

import java.lang.reflect.Method;

/**
 * 情報クラス
 */
public class DownloadActionInfo {
	/** 動作ID */
	public int actionId = -1;
	/** 動作名 */
	public String title = null;
	/** 備考 */
	public String description = null;
	/** 動作実行インスタンス */
	public Object target = null;
	/** メッセージハンドルメソッド */
	public Method handlerMethod = null;
	/** スタートメソッド */
	public Method startMethod = null;
	/** 終了メソッド */
	public Method endMethod = null;
	/** エラーメソッド */
	public Method errorMethod = null;
}
