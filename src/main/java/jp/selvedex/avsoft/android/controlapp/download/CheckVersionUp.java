/*
 * Keeps the base XML current through one shared instance. startDownload asks DownloadController
 * for a new base XML when isUpdateDue allows it. The registered listener,
 * FinishDlBaseXmlFile_FromOtherClass, copies the result into MemoryController's sub fields.
 * checkVersionUpResult compares that sub data with the base data and returns a code with change
 * flags. applyUpdate then moves the sub data over the base data. The status field gates each step,
 * so the expected order is startDownload, the finish callback, checkVersionUpResult, then
 * applyUpdate, with cancelDownload or release able to reset it at any point.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import java.lang.reflect.Method;
import java.util.Calendar;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.memory.XML.DeviceCategoryInfo;

/**
 * XMLバージョンアップ対応用クラス(SINGLETON)。<br>
 */
public class CheckVersionUp {


	////////////////////////////////////////////////////////////////////
	// Constructor/Instance
	////////////////////////////////////////////////////////////////////
	/** ユニークインスタンス */
	private static CheckVersionUp instance = null;

	/** MemoryController */
	private MemoryController memory = null;
	/** Communication */
	private Communication communication = null;
	/** DownloadController */
	private DownloadController downloadController = null;
	/** XMLバージョンアップ状況 */
	public eStatusCheckVersionUp status;

	/**
	 * コンストラクタ。<br>
	 */
	public CheckVersionUp(){
		// The shared controllers are cached here; release sets these fields to null, so the
		// released object must not be used again.
		memory = MemoryController.getInstance();
		communication = Communication.getInstance();
		downloadController = DownloadController.getInstance();
		// Starting in WAIT_DOWNLOADING makes checkVersionUpResult return 0 and applyUpdate return
		// early until a download has succeeded.
		status = eStatusCheckVersionUp.STATUS_CHECK_VU_WAIT_DOWNLOADING;
	}

	/**
	 * ユニークインスタンス取得。<br>
	 * @return ユニークインスタンス
	 */
	public static CheckVersionUp getInstance(){
		// release sets instance back to null, so the next call here builds a fresh object with the
		// initial status.
		if(instance == null){	// ユニークインスタンスがnullの場合
			instance = new CheckVersionUp();	// ユニークインスタンス生成
		}
		return instance;	// ユニークインスタンス返却
	}

	/** Callback */
	private Object callbackTarget = null;
	/** Callbackメソッド */
	private Method callback = null;
	/** ダウンロード完了時リスナ登録時個別メソッドオブジェクト */
	private Method finishMethod = null;

	/**
	 * ファイルダウンロード完了処理（他クラス用）。<br>
	 */
	public void FinishDlBaseXmlFile_FromOtherClass(){

		//finishMethodがnullでなければ(nullの場合はstartDownloadで例外が発生しているため、処理なし)
		if(finishMethod != null){
			//ダウンロードリスナ削除
			this.downloadController.removeBaseXmlListener(this, finishMethod);
			//finishMethodクリア
			finishMethod = null;
		}

		// On failure the sub fields are left as they were, but status returns to WAIT_DOWNLOADING,
		// which makes checkVersionUpResult report 0 and applyUpdate skip them.
		if(DownloadController.eDownloadResult.DOWNLOAD_SUCCESS == this.downloadController.baseXmlResult){	// ダウンロード成功時
			// Get Version.
			this.memory.subXmlVersion = this.downloadController.baseXmlResultCode;

			// Set subInfo data.
			this.memory.subInfo = null;
			// subInfo, subXmlVersion and subXmlText form the pending update that
			// checkVersionUpResult inspects and applyUpdate installs.
			this.memory.subInfo = this.downloadController.baseXmlInfo.copy();

			// Set Notice.
			this.memory.subXmlText = null;
			this.memory.subXmlText = new String(this.downloadController.baseXmlText);

			// 状態をSTATUS_CHECK_VU_FINISH_DOWNLOADへ変更
			this.status = eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_DOWNLOAD;
		}else{
			// 状態をSTATUS_CHECK_VU_WAIT_DOWNLOADINGへ変更
			this.status = eStatusCheckVersionUp.STATUS_CHECK_VU_WAIT_DOWNLOADING;
		}


		// The callback runs after both success and failure, so the target must read status to tell
		// them apart; any exception it throws is swallowed here.
		if(this.callbackTarget != null && this.callback != null){	// コールバックに設定がある場合
			try{
				this.callback.invoke(this.callbackTarget);	// コールバック実行
			}catch(Exception e){
				; // Shouldn't Through.
			}
		}
	}

	/**
	 * ベースXMLダウンロード完了時のコールバック設定。<br>
	 * @param target コールバック設定先インスタンス
	 * @param method コールバック実行メソッド
	 */
	public final void setCallback(Object target, Method method){
		// Only one callback is held and a new pair replaces the old one; a call with either
		// argument null leaves the previous callback unchanged.
		if(target != null && method != null){
			this.callbackTarget = target;
			this.callback = method;
		}
	}

	/**
	 * バージョンアップチェック開始。<br>
	 */
	public final void startDownload(){
		// Skipping while a base XML download is running keeps a second listener from being
		// registered for the same download.
		if(DownloadController.eDownloadStatus.DOWNLOAD_RUNNING != this.downloadController.baseXmlStatus){	// ベースXMLダウンロード中以外の場合
			if(isUpdateDue() == true){	// 更新期限切れの場合
				// 状態をSTATUS_CHECK_VU_DOWNLOADINGへ変更
				this.status = eStatusCheckVersionUp.STATUS_CHECK_VU_DOWNLOADING;


				try {
					// The listener is found by name through reflection, so renaming the finish
					// method makes this throw and the catch runs the finish handler at once with
					// finishMethod null, treated as a failed download.
					finishMethod = this.getClass().getMethod("FinishDlBaseXmlFile_FromOtherClass");
					this.downloadController.addBaseXmlListener(this, finishMethod);
					this.downloadController.startBaseXmlDownload();
				} catch (Exception e) {
					// Shouldn't Through
					finishMethod = null;
					// BaseXML ダウンロード完了
					FinishDlBaseXmlFile_FromOtherClass();
				}
			}

		}
	}

	/**
	 * ベースXML情報のダウンロード完了時のコールバック設定削除
	 * @param target コールバック設定先インスタンス
	 * @param method コールバック実行メソッド
	 */
	public final void removeCallback(Object target, Method method){
		// Matching is by identity, so only the exact target and Method pair given to setCallback
		// clears it.
		if(this.callbackTarget == target && this.callback == method){
			this.callbackTarget = null;
			this.callback = null;
		}
	}

	/**
	 * バージョンアップチェックキャンセル。<br>
	 */
	public final void cancelDownload(){
		// *** ダウンロード状況確認 *******************************************************************
		if(DownloadController.eDownloadStatus.DOWNLOAD_RUNNING == this.downloadController.baseXmlStatus){	// ベースXMLダウンロード中の場合
			// ダウンロードキャンセル
			this.downloadController.cancelBaseXmlDownload();
		}

		//finishMethodがnullでなければ(nullの場合はstartDownloadで例外が発生しているため、処理なし)
		if(finishMethod != null){
			//ダウンロードリスナ削除
			this.downloadController.removeBaseXmlListener(this, finishMethod);
			//finishMethodクリア
			finishMethod = null;
		}

		// STATUS_CHECK_VU_WAIT_DOWNLOADINGに変更
		this.status = eStatusCheckVersionUp.STATUS_CHECK_VU_WAIT_DOWNLOADING;

		// Clear downloaded xml.
		this.memory.subXmlVersion = -1;
		// subXmlText is not cleared here, but with subInfo null and version -1 the text is never
		// applied.
		this.memory.subInfo = null;
	}

	/**
	 * ダウンロード対象かをチェック（24時間経過の場合は対象）。<br>
	 * @return true:対象の場合、false:非対象の場合
	 */
	public final boolean isUpdateDue(){

		// A positive releaseModeFlag makes every check due, so each startDownload downloads.
		if(Common.releaseModeFlag > 0) {
			return true;
		}else if(this.memory.baseXmlDownloadDate >= 0){	// 日付が設定されている場合
			Calendar c = Calendar.getInstance();	// カレンダーオブジェクト取得
			// baseXmlDownloadDate is in milliseconds; a download 23 hours ago gives 82,800,000,
			// under 86,400,000, so not due, while 25 hours gives 90,000,000 and is due. Math.abs
			// also makes a stored date a day or more in the future count as due.
			long diff = c.getTimeInMillis() - this.memory.baseXmlDownloadDate;	// 日付の差分取得
			Common.DebugLog.debug("CheckVerUp", "XML Downloaded date(memory) : " + String.format("%d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)) + " (diff : " + (diff / 1000) + ")");
			if(Math.abs(diff) >= 86400000L){	// 経過時間が24時間以上の場合
				return true;
			}
		}else{
			// A negative stored date means no download has been recorded, so a download is due.
			return true;
		}

		return false;
	}

	/**
	 * ベースXMLダウンロード結果取得。<br>
	 * @return 0：バージョンアップなし、1：ダウンロード中、2:ダウンロード更新済み、3：同一バージョン、4：バージョンアップ
	 * (4の場合は0x10:仕向削除、0x20:仕向追加、0x40:機器カテゴリ削除、0x80:機器カテゴリ追加、0x100:ベースHTML更新、0x200:機器HTML更新を付加)
	 */
	public final int checkVersionUpResult(){
		// selectedId stays -1 unless the selected category exists in the new data and its ids
		// match, and -1 is what triggers the 0x40 flag below.
		int selectedId = -1;
		int result;

		// データが更新済みの場合
		if(eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_UPDATE == this.status) {
			result = 2;
		} else if(eStatusCheckVersionUp.STATUS_CHECK_VU_DOWNLOADING == this.status) {	// ダウンロード中の場合
			result = 1;
		}else if(-1 != this.memory.subXmlVersion && null != this.memory.subInfo && eStatusCheckVersionUp.STATUS_CHECK_VU_WAIT_DOWNLOADING != this.status){	// ダウンロード完了の場合
			if(this.memory.subXmlVersion == this.memory.baseXmlVersion){	// ベースXMLとダウンロードXMLのバージョンが同じ場合
				Common.DebugLog.debug("CheckVerUp", "Xml file is same version!! (" + this.memory.baseXmlVersion + ")");
				result = 3;
			}else{	// ベースXMLとダウンロードXMLのバージョンが異なる場合
				// Version Up
				Common.DebugLog.debug("CheckVerUp", "Xml file is Version Up!! (" + this.memory.baseXmlVersion + " -> " + this.memory.subXmlVersion + ")");
				// Flags are ORed onto 4; for example, a removed selected region plus a changed
				// base HTML version gives 4 | 0x10 | 0x100 = 0x114.
				result = 4;		// Version Up observe.

				int subServerNum = this.memory.subInfo.servers.size();

				// 選択中の仕向が削除された場合
				if(this.memory.selectedRegion != null && this.memory.subInfo.getServer(this.memory.selectedRegion) == null){
					// This check clears the selected region in memory as a side effect, not just
					// in the result.
					this.memory.selectedRegion = null;
					result |= 0x10;
				}

				// 新しい仕向を追加
				if(this.memory.baseInfo.servers.size() < subServerNum){
					result |= 0x20;
				}

				// ベースHTMLのバージョンが異なる場合
				if(this.memory.htmlVersion >= 0 && this.memory.subInfo.baseHtml.version >= 0
						&& this.memory.htmlVersion != this.memory.subInfo.baseHtml.version){
					result |= 0x100;
				}

				int subCategoryNum = this.memory.subInfo.deviceCategories.size();

				if(this.memory.selectedCategory >= 0){
					// 選択中の機器カテゴリが新しい機器カテゴリリストに存在するか確認
					DeviceCategoryInfo selectedInfo = this.memory.subInfo.getDeviceCategory(this.memory.selectedCategory);
					if(selectedInfo != null){
						DeviceCategoryStatus categoryStatus = this.memory.findCategoryStatus(this.memory.selectedCategory);
						if(categoryStatus != null && categoryStatus.matchesCategoryIds(selectedInfo.categoryIds)){
							selectedId = this.memory.selectedCategory;
							// 機器HTMLのバージョンが異なる場合
							if(categoryStatus.curVersion >= 0 && selectedInfo.newVersion >= 0
									&& categoryStatus.curVersion != selectedInfo.newVersion){
								result |= 0x200;
							}
						}
					}
					// 選択中の機器カテゴリが削除された場合
					if(selectedId < 0){
						// A missing or mismatched selected category also drops the current
						// connection here.
						this.communication.disconnect();
						result |= 0x40;
					}
				}

				// 新しい機器カテゴリを追加
				if(this.memory.categoryStatuses.size() < subCategoryNum){
					result |= 0x80;
				}

				// The flag decoding below only logs and does not change result.
				if(Common.debugLogLevel > 0){
					if((result & 0x10) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Delete Server");
					}
					if((result & 0x20) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Add Server");
					}
					if((result & 0x40) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Delete Device Category");
					}
					if((result & 0x80) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Add Device Category");
					}
					if((result & 0x100) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Update Base Html");
					}
					if((result & 0x200) != 0){
						Common.DebugLog.debug("CheckVerUp", "VersionUp Result : Update Device Html");
					}
				}
			}
		}else{	// バージョンが未設定またはダウンロードに失敗している場合
			result = 0;
		}

		return result;
	}

	/**
	 * ダウンロードしたXMLをベースXMLへ反映。<br>
	 */
	public final void applyUpdate() {
		// Installation goes ahead only when status is none of FINISH_UPDATE, DOWNLOADING or
		// WAIT_DOWNLOADING and valid sub data exists.
		if(eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_UPDATE == this.status){	// ベースXML更新済みの場合
			return;
		}else if(eStatusCheckVersionUp.STATUS_CHECK_VU_DOWNLOADING == this.status){	// ダウンロード中の場合
			return;
		}else if(-1 == this.memory.subXmlVersion || null == this.memory.subInfo){	// バージョンが未設定またはダウンロードに失敗している場合
			return;
		}else if(eStatusCheckVersionUp.STATUS_CHECK_VU_WAIT_DOWNLOADING == this.status){	// ダウンロード開始待ちの場合
			return;
		}

		this.memory.markDownloadedNow();

		// 状態をSTATUS_CHECK_VU_FINISH_UPDATEへ変更
		this.status = eStatusCheckVersionUp.STATUS_CHECK_VU_FINISH_UPDATE;

		// When the versions match, the base data is kept, but the sub fields below are still
		// cleared and status still becomes FINISH_UPDATE.
		if(this.memory.subXmlVersion >= 0 && this.memory.subXmlVersion != this.memory.baseXmlVersion){	// ダウンロードXMLのバージョンがベースXMLと異なる場合
			Common.DebugLog.debug("CheckVerUp", "Update BaseXML");
			// Update BaseXML Version
			this.memory.baseXmlVersion = this.memory.subXmlVersion;

			// Update BaseXML
			this.memory.baseInfo = null;
			this.memory.baseInfo = this.memory.subInfo.copy();	// Generated XML Data in Sub and Store to Base

			// Update Base Notice
			this.memory.baseXmlFile = null;
			this.memory.baseXmlFile = new String(this.memory.subXmlText);

			// Categories are reconciled only after baseInfo has been replaced, so they are matched
			// against the new data.
			this.memory.reconcileCategories();

			this.memory.logStatus();
		}else{
			Common.DebugLog.debug("CheckVerUp", "Through BaseXML");
		}

		// Clearing the sub data, together with the FINISH_UPDATE status, makes later
		// checkVersionUpResult calls return 2 until another download.
		this.memory.subXmlVersion = -1;
		this.memory.subInfo = null;
		this.memory.subXmlText = null;

		this.memory.downloading = true;
	}

	/**
	 * XMLバージョンアップ対応オブジェクトリソース破棄。<br>
	 */
	public final void release(){
		// cancelDownload runs first because it still needs downloadController and memory, which
		// are set to null just after.
		this.cancelDownload();
		this.finishMethod = null;
		this.callbackTarget = null;
		this.callback = null;
		this.downloadController = null;
		this.communication = null;
		this.memory = null;
		// Dropping the shared reference makes the next getInstance build a new, unreleased object.
		instance = null;
	}
}
