/*
 * Enumerates four base XML update states with VU-prefixed names; the constants match the base-sub
 * download states one for one, and their ordinals run 0 to 3.
 */
package jp.selvedex.avsoft.android.controlapp.download;

////////////////////////////////////////////////////////////////////
// 定数宣言 (eStatusCheckVersionUp)
////////////////////////////////////////////////////////////////////
/**
 * ベースXML更新状況を表す定数。<br>
 */
public enum eStatusCheckVersionUp {
	/**
	 * applyUpdate applies downloaded XML only in FINISH_DOWNLOAD. FINISH_UPDATE blocks applying
	 * again.
	 */
	STATUS_CHECK_VU_WAIT_DOWNLOADING,			// ダウンロード開始待ち
	STATUS_CHECK_VU_DOWNLOADING,				// ダウンロード中
	STATUS_CHECK_VU_FINISH_DOWNLOAD,			// ダウンロード完了
	STATUS_CHECK_VU_FINISH_UPDATE				// ベースXML更新済み
}
