/*
 * Enumerates the four states a base-sub XML download moves through; the enum has no fields or
 * methods, so code elsewhere stores and compares these constants.
 */
package jp.selvedex.avsoft.android.controlapp.download;

////////////////////////////////////////////////////////////////////
// 定数宣言 (eStatusCheckBaseSubInfo)
////////////////////////////////////////////////////////////////////
/**
 * ベースサブXMLダウンロード状況を表す定数。<br>
 */
public enum eStatusCheckBaseSubInfo {
	/**
	 * Download progress states, listed in order from waiting to start through to base XML updated.
	 */
	STATUS_CHECK_BS_WAIT_DOWNLOADING,		// ダウンロード開始待ち
	STATUS_CHECK_BS_DOWNLOADING,			// ダウンロード中
	STATUS_CHECK_BS_FINISH_DOWNLOAD,			// ダウンロード完了
	STATUS_CHECK_BS_FINISH_UPDATE			// ベースXML更新済み
}
