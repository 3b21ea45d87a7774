/*
 * Runs four kinds of download, each on its own looper thread that takes START and STOP messages: a
 * base XML, a base sub XML with a query, a generic fetch returned as text, and a batch of zip
 * files that are saved and unzipped. A start method checks the shared status fields and reports a
 * network error to the listener when no network is up. Otherwise it marks the status running and
 * posts START. The handler opens a URLConnectionForDL with reflective callbacks, then polls every
 * 200 ms until a callback marks it finished, a cancel flag is set, or a no-response timeout
 * passes. Results stay in public fields and go to one listener, held as a target object plus a
 * reflected Method. cancelAllDownloads posts STOP to every thread, and the last thread to stop
 * releases the held data and the file manager.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseInfo;
import jp.selvedex.avsoft.android.controlapp.memory.XML.XmlBaseSubInfo;

public class DownloadController {
	/**
	 * Outcome kept in the *Result fields and passed to the zip error callbacks;
	 * DOWNLOAD_NOT_EXECUTE is the value before any run and is restored at the start of each START.
	 */
	public enum eDownloadResult {
		DOWNLOAD_SUCCESS,
		DOWNLOAD_ERROR_NETWORK,
		DOWNLOAD_ERROR_TIMEOUT,
		DOWNLOAD_ERROR_FAIL,
		DOWNLOAD_ERROR_DATA,
		DOWNLOAD_NOT_EXECUTE,
	}
	/**
	 * The start methods only test for DOWNLOAD_RUNNING, which they set before posting START and
	 * which the end, timeout and abort paths reset.
	 */
	public enum eDownloadStatus {
		DOWNLOAD_NOT_RUNNING,
		DOWNLOAD_RUNNING,
	}
	
	/**
	 * Base XML group: status and result read by callers, the parse code, the parsed info, the raw
	 * UTF-8 text, the cancel flag, the listener pair and the worker thread.
	 */
	public eDownloadStatus baseXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
	public eDownloadResult baseXmlResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
	/**
	 * Return of XmlBaseInfo.parse; it is -1 until a successful response is parsed, and any
	 * negative value makes the result DOWNLOAD_ERROR_DATA.
	 */
	public int baseXmlResultCode = -1;
	public XmlBaseInfo baseXmlInfo = null;
	public String baseXmlText = null;
	/**
	 * Set by cancelBaseXmlDownload and cancelAllDownloads, cleared by each start; the polling loop
	 * stops on it, and the end and timeout paths skip the listener while it is set.
	 */
	boolean baseXmlCancelled = false;
	private Object baseXmlTarget = null;
	private Method baseXmlMethod = null;
	/**
	 * Created and started with the controller; its own STOP handling sets this to null, which is
	 * how quitIfIdle tells that every thread has stopped.
	 */
	DownloadController.ThreadDownloadBaseXml baseXmlThread = new DownloadController.ThreadDownloadBaseXml();
	
	public eDownloadStatus baseSubXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
	public eDownloadResult baseSubXmlResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
	public int baseSubXmlResultCode = -1;
	public XmlBaseSubInfo baseSubXmlInfo = null;
	public String baseSubXmlText = null;
	boolean baseSubXmlCancelled = false;
	private Object baseSubXmlTarget = null;
	private Method baseSubXmlMethod = null;
	/**
	 * Appended directly after the fixed sub-info URL when the request is sent, so it must carry
	 * any leading separator itself; it is cleared when a successful response arrives.
	 */
	String baseSubXmlQuery = null;
	DownloadController.ThreadDownloadBaseSubXml baseSubXmlThread = new DownloadController.ThreadDownloadBaseSubXml();
	
	public eDownloadStatus genericStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
	public eDownloadResult genericResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
	/**
	 * UTF-8 text of the last successful generic download; it is not cleared by a failed run, and
	 * the listener is handed it only when the result is DOWNLOAD_SUCCESS.
	 */
	public String genericText = null;
	boolean genericCancelled = false;
	private Object genericTarget = null;
	private Method genericMethod = null;
	DownloadController.ThreadDownloadGeneric genericThread = new DownloadController.ThreadDownloadGeneric();
	
	public eDownloadStatus zipStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
	/**
	 * Stop flag for the zip batch, shared by stopZipDownload, the polling loop and the per-file
	 * callbacks, which skip user notifications while it is set.
	 */
	boolean zipStopped;
	DownloadController.ThreadDownloadZipFiles zipThread = new DownloadController.ThreadDownloadZipFiles();
	
	/**
	 * コンストラクタ
	 *  
	 * @param なし
	 * @return なし
	 */
	public DownloadController() {
		// The threads start here, so every controller owns four looper threads for its whole life.
		this.baseXmlThread.start(); //baseXml用スレッド開始
		this.baseSubXmlThread.start(); //baseSubXml用スレッド開始
		this.genericThread.start(); //汎用ダウンロード用スレッド開始
		this.zipThread.start(); //zipダウンロード用スレッド開始
		// Requests are posted to the threads' handlers, so wait until each run() has made its own
		while (this.baseXmlThread.handler == null || this.baseSubXmlThread.handler == null
				|| this.genericThread.handler == null || this.zipThread.handler == null) Thread.yield();
	}
	
	/**
	 * インスタンス 取得
	 *  
	 * @param　なし
	 * @return DownloadController
	 */
	private static DownloadController instance = null;
	/**
	 * Lazy singleton; cancelAllDownloads and quitIfIdle clear the cached instance, so the next
	 * call builds a new controller whose threads start afresh.
	 */
	public static DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}
	
	
	//BaseSubXml Download
	
	/**
	 *  Base Sub Xmlダウンロード
	 *  
	 *  @param query URLにつけるクエリ
	 *  @return なし
	 */
	final public void startBaseSubXmlDownload(String query) {
		//もし他のファイルのダウンロードを行っていたらダウンロードを終了する
		if (   (eDownloadStatus.DOWNLOAD_RUNNING == this.baseXmlStatus)
				|| (eDownloadStatus.DOWNLOAD_RUNNING == this.baseSubXmlStatus) 
				|| (eDownloadStatus.DOWNLOAD_RUNNING == this.genericStatus)
				|| (eDownloadStatus.DOWNLOAD_RUNNING == this.zipStatus)
		) {
			// The four downloads exclude one another: a request made while any of them is running
			// is dropped with only a log line, and no listener is called.
			DebugLog.debug("Download","Not execute download Base Sub xml file. Because now downloading.");
			return;
		}
		//ネットワークがつながらなければエラーを返す
		if ((!Common.getInstance().isWifiEnabled())
				&&(!Common.getInstance().isNetworkAvailable())) {
			// The error is reported on the caller's thread and the status is left idle, so a retry
			// can be made at once.
			this.baseSubXmlResult = eDownloadResult.DOWNLOAD_ERROR_NETWORK;
			this.notifyBaseSubXmlListener();
			return;
		}
		
		// The status is set before the message is posted, so a second start is refused by the
		// check above even before the worker picks up the first.
		this.baseSubXmlStatus = eDownloadStatus.DOWNLOAD_RUNNING;
		this.baseSubXmlCancelled = false;
		this.baseSubXmlQuery = query;
		
		// The thread field is null once that thread has handled STOP, and then nothing is posted.
		if (this.baseSubXmlThread != null)
			this.baseSubXmlThread.requestStart();
	}
	
	/**
	 * 処理結果 通知用リスナー 登録
	 *  
	 * @param target Objectインスタンス
	 * @param method Method
	 * @return なし
	 */
	public final void addBaseSubXmlListener(Object target, Method method) {
		// Only one listener is kept; a new registration replaces the old one, and a null target or
		// method leaves the current pair in place.
		if ((null != target) && (null != method)) {
			this.baseSubXmlTarget = target;
			this.baseSubXmlMethod = method;
		}
	}
	
	/**
	 * 処理結果 通知用リスナー 解除
	 * 
	 * @param target Objectインスタンス
	 * @param method Method
	 */
	public final void removeBaseSubXmlListener(Object target, Method method) {
		// Clears only when both the target and the method match by reference, so removing a stale
		// listener cannot drop a newer one.
		if ((baseSubXmlTarget == target) && (baseSubXmlMethod == method)) {
			baseSubXmlTarget = null;
			baseSubXmlMethod = null;
		}
	}
	
	/**
	 * 通知
	 * 
	 *  @param なし
	 * 	@return なし
	 */
	protected final void notifyBaseSubXmlListener() {
		// The method is invoked with no arguments, so it must take none; any reflection error or
		// exception from the listener is swallowed.
		if ((null != baseSubXmlTarget) && (null != baseSubXmlMethod)) {
			try {
				baseSubXmlMethod.invoke(baseSubXmlTarget);
			} catch (Exception e) {
			}
		}
	}
	
	
	//BaseXml Download
	
	/**
	 *  Base Xmlダウンロード
	 *  
	 *  @param なし
	 *  @return なし
	 */
	final public void startBaseXmlDownload() {
		//もし他のファイルのダウンロードを行っていたらダウンロードを終了する
		if (   (eDownloadStatus.DOWNLOAD_RUNNING == this.baseXmlStatus)
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.baseSubXmlStatus) 
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.genericStatus)
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.zipStatus)
	    ) {
			DebugLog.debug("Download","Not execute download xml file. Because now downloading.");
			return;
		}
		//ネットワークがつながらなければエラーを返す
		if ((!Common.getInstance().isWifiEnabled())
				&&(!Common.getInstance().isNetworkAvailable())) {
			this.baseXmlResult = eDownloadResult.DOWNLOAD_ERROR_NETWORK;
			this.notifyBaseXmlListener();
			return;
		}
		
		this.baseXmlStatus = eDownloadStatus.DOWNLOAD_RUNNING;
		this.baseXmlCancelled = false;
		
		if (this.baseXmlThread != null)
			this.baseXmlThread.requestStart();
	}
	
	/**
	 * Base Xmlダウンロード キャンセル
	 */
	public final void cancelBaseXmlDownload() {
		// Only sets the flag: the polling loop sees it within 200 ms, cancels the connection and
		// returns without notifying, and the thread stays alive for later downloads.
		this.baseXmlCancelled = true;
	}
	
	/**
	 * 処理結果 通知用リスナー 登録
	 *  
	 * @param target Objectインスタンス
	 * @param method Method
	 * @return なし
	 */
	public final void addBaseXmlListener(Object target, Method method) {
		if ((null != target) && (null != method)) {
			baseXmlTarget = target;
			baseXmlMethod = method;
		}
	}
	
	/**
	 * 処理結果 通知用リスナー 解除
	 * 
	 * @param target Objectインスタンス
	 * @param method Method
	 */
	public final void removeBaseXmlListener(Object target, Method method) {
		if ((baseXmlTarget == target) && (baseXmlMethod == method)) {
			baseXmlTarget = null;
			baseXmlMethod = null;
		}
	}
	
	/**
	 * 通知
	 * 
	 *  @param なし
	 * 	@return なし
	 */
	protected final void notifyBaseXmlListener() {
		if ((null != baseXmlTarget) && (null != baseXmlMethod)) {
			try {
				baseXmlMethod.invoke(baseXmlTarget);
			} catch (Exception e) {
			}
		}
	}
	
	//Generic Download
	
	/**
	 *  汎用ダウンロード
	 *  
	 *  @param url URL
	 *  @return なし
	 */
	final public void startGenericDownload(String url) {
		//もし他のファイルのダウンロードを行っていたらダウンロードを終了する
		if (   (eDownloadStatus.DOWNLOAD_RUNNING == this.baseXmlStatus)
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.baseSubXmlStatus) 
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.genericStatus)
			|| (eDownloadStatus.DOWNLOAD_RUNNING == this.zipStatus)
		) {
			DebugLog.debug("Download","Not execute download Generic file. Because now downloading.");
			return;
		}
		//ネットワークがつながらなければエラーを返す
		if ((!Common.getInstance().isWifiEnabled())
				&&(!Common.getInstance().isNetworkAvailable())) {
			this.genericResult = eDownloadResult.DOWNLOAD_ERROR_NETWORK;
			// The generic listener takes one String, and an empty string signals failure, here a
			// missing network.
			this.notifyGenericListener("");
			return;
		}
		
		this.genericStatus = eDownloadStatus.DOWNLOAD_RUNNING;
		this.genericCancelled = false;
		
		// The URL travels in the message, so each START carries its own target.
		if (this.genericThread != null)
			this.genericThread.requestStart(url);
	}
	
	/**
	 * 処理結果 通知用リスナー 登録
	 *  
	 * @param target Objectインスタンス
	 * @param method Method
	 * @return なし
	 */
	public final void addGenericListener(Object target,Method method) {
		if ((null != target) && (null != method)) {
			genericTarget = target;
			genericMethod = method;
		}
	}
	
	/**
	 * 処理結果 通知用リスナー 解除
	 * 
	 * @param target Objectインスタンス
	 * @param method Method
	 */
	public final void removeGenericListener(Object target, Method method) {
		if ((genericTarget == target) && (genericMethod == method)) {
			genericTarget = null;
			genericMethod = null;
		}
	}
	
	/**
	 * 通知
	 * 
	 *  @param url 通知する文字列
	 * 	@return なし
	 */
	protected final void notifyGenericListener(String url) {
		if ((null != genericTarget) && (null != genericMethod)) {
			try {
				// Invoked with one String argument: the downloaded text on success, an empty
				// string otherwise.
				genericMethod.invoke(genericTarget,url);
			} catch (Exception e) {
				DebugLog.debug("test","exception");
			}
		}
	}
	
	
	//Zip Download
	
	/**
	 *  Zipダウンロード
	 *  
	 *  @param downloadActions Zipファイル ダウンロード情報リスト
	 *  @return なし
	 */
    final public void startZipDownload(ArrayList downloadActions) {
		//もし他のファイルのダウンロードを行っていたらダウンロードを終了する
		if (eDownloadStatus.DOWNLOAD_RUNNING == this.zipStatus) {
			// Unlike the other start methods, only a running zip batch blocks this one, so a zip
			// batch can run alongside an XML or generic download.
			DebugLog.debug("Download","Not execute download zip files. Because now downloading.");
			return;
		}
		// An empty list starts nothing and notifies no one.
		if (downloadActions.size() == 0)
			return;
		//ネットワークがつながらなければエラーを返す
		if ((!Common.getInstance().isWifiEnabled())
			&&(!Common.getInstance().isNetworkAvailable())) {
			// Every action gets DOWNLOAD_ERROR_NETWORK through its errorMethod; errorMethod is
			// cleared before the call, which, as on every path that uses it, keeps each action's
			// end report to a single call.
			for (int i = 0; i < downloadActions.size(); i++) {
				// Elements are cast to DownloadActionInfo, so the raw list must hold only that
				// type.
				DownloadActionInfo info = (DownloadActionInfo)downloadActions.get(i);
				if ( (info.target != null) && (info.errorMethod != null)) {
					Method method = info.errorMethod;
					info.errorMethod = null;
					try {
						method.invoke(info.target, eDownloadResult.DOWNLOAD_ERROR_NETWORK);
					} catch (Exception e) {
					}
				}
			}
			return;
		}
		
		this.zipStatus = eDownloadStatus.DOWNLOAD_RUNNING;
		this.zipStopped = false;
		
		if (this.zipThread != null)
			this.zipThread.requestStart(downloadActions);
	}
	
	/**
	 * Zipダウンロード 中断
	 */
	public final void stopZipDownload() {
		// The zip polling loop sees this within 200 ms and cancels unfinished connections without
		// error callbacks; end callbacks that still arrive skip their reports and delete the saved
		// files.
		this.zipStopped = true;
	}
	
	
	//Common
	
	/**
	 * 終了処理
	 *  
	 *  @param なし
	 *  @return なし
	 */
	public final void quitIfIdle() {
		// Each thread's STOP handler nulls its own field before calling here, so this cleanup runs
		// only after the last of the four has stopped.
		if ((this.baseXmlThread == null)
				&& (this.baseSubXmlThread == null)
				&& (this.genericThread == null) 
				&& (this.zipThread == null)) {
			
			this.baseXmlInfo = null;
			this.baseXmlText = null;
			this.baseXmlTarget = null;
			this.baseXmlMethod = null;
			this.baseSubXmlInfo = null;
			this.baseSubXmlText = null;
			this.baseSubXmlQuery = null;
			this.baseSubXmlTarget = null;
			this.baseSubXmlMethod = null;
			this.genericText = null;
			this.genericTarget = null;
			this.genericMethod = null;
			// The singleton is cleared only if it still points here, so a controller left behind
			// after cancelAllDownloads does not wipe its successor.
			if (instance == this) instance = null;
			
			FileManager.getInstance().release();
		}
		// Always runs, on the looper of the thread handling STOP, so that thread's Looper.loop
		// returns and it ends even while the others are still alive.
		Looper.myLooper().quit();
	}
	
	/**
	 * 全てのダウンロードキャンセル
	 * 
	 * @param なし
	 * @return なし
	 */
	final public void cancelAllDownloads() {
		// The threads stop for good, so the next getInstance builds a new controller at once.
		if (instance == this) instance = null;
		// The flags are set here as well as in requestStop because a START handler blocked in its
		// wait loop sees them within 200 ms, while the STOP message waits in the queue until that
		// loop returns.
		this.baseXmlCancelled = true;
		this.baseSubXmlCancelled = true;
		this.genericCancelled = true;
		this.zipStopped = true;
		if (this.baseXmlThread != null) this.baseXmlThread.requestStop();
		if (this.baseSubXmlThread != null) this.baseSubXmlThread.requestStop();
		if (this.genericThread != null) this.genericThread.requestStop();
		if (this.zipThread != null) this.zipThread.requestStop();
	}
	
	/**
	 *  Base Xmlダウンロード ライフサイクル
	 */
	private class ThreadDownloadBaseXml extends Thread {
		/**
		 * Built in run on this thread's looper; volatile so the constructor's wait and the posting
		 * methods on other threads see it, and nulled on STOP so later messages are ignored.
		 */
		volatile ThreadDownloadBaseXml.HandlerDwonloadBaseXml handler = null;
		/**
		 * Set by requestStop; once true, every message except STOP is dropped.
		 */
		boolean cancelled = false;
		Method callbackMethod = null;
		
		/**
		 * Connection of the current download; the end callback nulls it after recording the
		 * result, so a second call leaves the result fields as they are.
		 */
		URLConnectionForDL connection = null;
		/**
		 * responded stops the timeout count and finished ends the wait; in this class the end
		 * callback sets both together, and timedOut records that the wait gave up.
		 */
		boolean responded;
		boolean finished;
		boolean timedOut;
		
		/**
		 * End callback, found by name through reflection and registered on the connection, and
		 * also called directly when setup throws; it ignores its argument and reads
		 * this.connection.
		 */
		public void DownLoadBaseXmlFileDidEnd_FromOtherClass(URLConnectionForDL connectionForDL) {
			this.responded = true;
			this.finished = true;
			
			if (this.connection != null) {
				if (this.callbackMethod != null) {
					this.connection.removeCallback(this, this.callbackMethod, URLConnectionForDL.CALLBACK_END);
				}
				// A response counts only if the connection reports success and holds data;
				// anything else becomes DOWNLOAD_ERROR_FAIL.
				if (   this.connection.success
					&& (this.connection.data != null)
				) {
					DebugLog.debug("Download","Download Success!!(Base Xml)");
					
					//初期化
					baseXmlResultCode = -1;
					baseXmlInfo = null;
					baseXmlText = null;
					
					//XMLをデータ化
					baseXmlInfo = new XmlBaseInfo();
					// XmlBaseInfo.parse fills the new object and returns a code, and a negative
					// code means the parse failed.
					baseXmlResultCode = XmlBaseInfo.parse(
							this.connection.data, baseXmlInfo);
					
					// Beyond a non-negative code, the data must list at least one server and one
					// device category and name a base HTML with a non-negative version; otherwise
					// it is treated as bad data.
					if (   (baseXmlResultCode < 0)
						|| (baseXmlInfo.servers.size() == 0)
						|| (baseXmlInfo.deviceCategories.size() == 0)
						|| (baseXmlInfo.baseHtml.version < 0)
						|| (baseXmlInfo.baseHtml.name == null)
					) {
						baseXmlResult = eDownloadResult.DOWNLOAD_ERROR_DATA;
					} else {
						try {
							// UTF-8 is a charset every Java platform must support, so the catch is
							// not reached; the text is kept only when the parse checks pass.
							baseXmlText = new String(this.connection.data,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							;
						}
						baseXmlResult = eDownloadResult.DOWNLOAD_SUCCESS;
					}
				} else {
					baseXmlResult = eDownloadResult.DOWNLOAD_ERROR_FAIL;
				}
				this.connection = null;
			}
			// The status is reset whether or not a connection was present, so the setup-failure
			// path also frees the other start methods.
			baseXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
			// After a cancel no listener is called, and callers who cancelled read baseXmlResult
			// themselves if needed.
			if (baseXmlCancelled == false)
	 			notifyBaseXmlListener();
			
			return;
		}
		
		public final void requestStart() {
			if (this.handler != null) {
				// START carries no data; the handler takes the URL from Common.basicInfoUrl.
				Message msg = this.handler.obtainMessage(HandlerDwonloadBaseXml.START);
				this.handler.sendMessage(msg);
			}
		}
		
		public final void requestStop() {
			// The thread's own flag makes the handler drop any START still queued; the shared flag
			// stops a wait loop already running.
			this.cancelled = true;
			baseXmlCancelled = true;
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(HandlerDwonloadBaseXml.STOP);
				this.handler.sendMessage(msg);
			}
		}
		
		@Override
		public void run() {
			// The Looper must be prepared before the handler is built so the handler binds to this
			// thread; loop then blocks until quitIfIdle calls quit.
			Looper.prepare();
			
			this.handler = new HandlerDwonloadBaseXml();
			
			Looper.loop();
		}
    	
		/**
		 *  Base Xmlダウンロードハンドラー
		 */
		private class HandlerDwonloadBaseXml extends Handler {
			
	        private static final int START = 0;
	        private static final int STOP = 1;
	        
	        @Override
	        public void handleMessage(Message msg) {
	        	// handler is null after STOP, so anything still queued is ignored.
	        	if ( (handler == null)
			     || (cancelled && (STOP != msg.what))
				) {
	        		return;
	        	}
	        	
	        	switch (msg.what) {
				    case START:
				    	// Counts 200 ms polls: 100 of them with no response, about 20 seconds,
				    	// trigger the timeout.
				    	int i = 0;
				    	//初期化
				    	baseXmlResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
				    	responded = false;
				    	finished = false;
				    	timedOut = false;
				    	
				    	//ダウンロード開始
				    	connection = new URLConnectionForDL();
				    	try {
				    		// The method is looked up on the runtime class, this inner class, so
				    		// the public callback's name and parameter type must match exactly.
				    		callbackMethod = ThreadDownloadBaseXml.this.getClass().getMethod(
				    				"DownLoadBaseXmlFileDidEnd_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class});
				    		connection.setCallback(ThreadDownloadBaseXml.this, callbackMethod,
				    				URLConnectionForDL.CALLBACK_END);
					    	connection.startGet(Common.basicInfoUrl);
				    	} catch (Exception e) {
				    		callbackMethod = null;
				    		// Any setup failure takes the same end path, which records a result
				    		// from whatever the connection holds and notifies; callbackMethod is
				    		// nulled first so that path does not remove a callback that was never
				    		// set.
				    		DownLoadBaseXmlFileDidEnd_FromOtherClass(null);
				    	}
				    	
				    	//ダウンロード終了を待つ
				    	while ( (baseXmlCancelled == false) && (finished == false) ) {
				    		// The timeout applies only until something responds; here the callback
				    		// sets finished at the same moment, so the loop ends right after.
				    		if (!responded && i >= 100) {
				    			DebugLog.info("Download","Timeout!!(Base Xml)");
				    			timedOut = true;
				    			break;
				    		}
				    		try {Thread.sleep(200); } catch (Exception e) {}
				    		i++;
				    	}

				    	// On cancel or timeout the connection is cancelled and its callback
				    	// removed, so a late end callback cannot overwrite the result or status.
				    	if ((baseXmlCancelled) || (timedOut)) {
				    		if (connection != null) {
					    		connection.cancel();
					    		if (callbackMethod != null)
					    			connection.removeCallback(ThreadDownloadBaseXml.this,
					    					callbackMethod,
					    					URLConnectionForDL.CALLBACK_END);
					    		connection = null;
				    		}
				    		baseXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
				    		// Only a timeout notifies; a cancel stays silent.
				    		if (!baseXmlCancelled) {
				    			baseXmlResult = eDownloadResult.DOWNLOAD_ERROR_TIMEOUT;
								notifyBaseXmlListener();
				    		}
				    	}
				    	
				    	break;
					case STOP:
						// STOP cancels any live connection, then nulls the handler and this
						// thread's slot in the controller, which quitIfIdle checks, before
						// quitting the looper.
						if (connection != null) {
							connection.cancel();
							if (callbackMethod != null) 
								connection.removeCallback(ThreadDownloadBaseXml.this,
										callbackMethod,
										URLConnectionForDL.CALLBACK_END);
							connection = null;
						}
						callbackMethod = null;
						handler = null;
						baseXmlThread = null;
						quitIfIdle();
						break;
					default:
						break;
				} 
	        }
		}
    }
	
	/**
	 * Base Sub Xmlダウンロード ライフサイクル 
	 */
	private class ThreadDownloadBaseSubXml extends Thread {
		volatile ThreadDownloadBaseSubXml.HandlerDwonloadBaseSubXml handler = null;
		boolean cancelled = false;
		Method callbackMethod = null;
		
		URLConnectionForDL connection = null;
		boolean responded;
		boolean finished;
		boolean timedOut;
		
		/**
		 * Same flow as the base XML end callback, except that the data is only checked through
		 * parseDataVersion and the query is cleared on success.
		 */
		public void DownLoadBaseSubXmlFileDidEnd_FromOtherClass(URLConnectionForDL connectionForDL) {
			this.responded = true;
			this.finished = true;
			
			if (this.connection != null) {
				if (this.callbackMethod != null) {
					this.connection.removeCallback(this, this.callbackMethod, URLConnectionForDL.CALLBACK_END);
				}
				if (   this.connection.success
					&& (this.connection.data != null)
				) {
					DebugLog.debug("Download","Download Success!!(Base Sub Xml)");
					
					//初期化
					baseSubXmlResultCode = -1;
					baseSubXmlInfo = null;
					baseSubXmlText = null;
					baseSubXmlQuery = null;
					
					//XMLをデータ化
					baseSubXmlInfo = new XmlBaseSubInfo();
					// Only the sign of parseDataVersion's return is tested; there are no content
					// checks as there are for the base XML.
					baseSubXmlResultCode = baseSubXmlInfo.parseDataVersion(this.connection.data);
					
					if (baseSubXmlResultCode < 0) {
						baseSubXmlResult = eDownloadResult.DOWNLOAD_ERROR_DATA;
					} else {
						try {
							baseSubXmlText = new String(this.connection.data,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							;
						}
						baseSubXmlResult = eDownloadResult.DOWNLOAD_SUCCESS;
					}
				} else {
					baseSubXmlResult = eDownloadResult.DOWNLOAD_ERROR_FAIL;
				}
				this.connection = null;
			}
			baseSubXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
			if (baseSubXmlCancelled == false)
	 			notifyBaseSubXmlListener();
			
			return;
		}
		
		public final void requestStart() {
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(HandlerDwonloadBaseSubXml.START);
				this.handler.sendMessage(msg);
			}
		}
		
		public final void requestStop() {
			this.cancelled = true;
			baseSubXmlCancelled = true;
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(HandlerDwonloadBaseSubXml.STOP);
				this.handler.sendMessage(msg);
			}
		}
		
		@Override
		public void run() {
			Looper.prepare();
			
			this.handler = new HandlerDwonloadBaseSubXml();
			
			Looper.loop();
		}
		
		
		/**
		 *  Base Sub Xmlダウンロードハンドラー 
		 */
		private class HandlerDwonloadBaseSubXml extends Handler {
	        private static final int START = 0;
	        private static final int STOP = 1;
	        
	        @Override
	        public void handleMessage(Message msg) {
	        	if ( (handler == null)
			     || (cancelled && (STOP != msg.what))
				) {
	        		return;
	        	}
	        	
	        	switch (msg.what) {
				    case START:
				    	// Same 100 polls of 200 ms, about 20 seconds without a response, as the
				    	// base XML download.
				    	int i = 0;
				    	//初期化
				    	baseSubXmlResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
				    	responded = false;
				    	finished = false;
				    	timedOut = false;
				    	
				    	//ダウンロード開始
				    	connection = new URLConnectionForDL();
				    	try {
				    		callbackMethod = ThreadDownloadBaseSubXml.this.getClass().getMethod(
				    				"DownLoadBaseSubXmlFileDidEnd_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class});
				    		connection.setCallback(ThreadDownloadBaseSubXml.this, callbackMethod,
				    				URLConnectionForDL.CALLBACK_END);
					    	connection.startGet("http://update.example/smartphone_app/common/controlapp/ControlApp_BasicSubInfo.xml"+baseSubXmlQuery);
				    	} catch (Exception e) {
				    		callbackMethod = null;
				    		DownLoadBaseSubXmlFileDidEnd_FromOtherClass(null);
				    	}
				    	
				    	//ダウンロード終了を待つ
				    	while ( (baseSubXmlCancelled == false) && (finished == false) ) {
				    		if (!responded && i >= 100) {
				    			DebugLog.info("Download","Timeout!!(Base Sub Xml)");
				    			timedOut = true;
				    			break;
				    		}
				    		try {Thread.sleep(200); } catch (Exception e) {}
				    		i++;
				    	}
				    	
				    	// As for base XML, the connection and callback are dropped on cancel or
				    	// timeout, and only a timeout reaches the listener.
				    	if ((baseSubXmlCancelled) || (timedOut)) {
				    		if (connection != null) {
					    		connection.cancel();
					    		if (callbackMethod != null)
					    			connection.removeCallback(ThreadDownloadBaseSubXml.this,
					    					callbackMethod,
					    					URLConnectionForDL.CALLBACK_END);
					    		connection = null;
				    		}
				    		baseSubXmlStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
				    		if (!baseSubXmlCancelled) {
				    			baseSubXmlResult = eDownloadResult.DOWNLOAD_ERROR_TIMEOUT;
				    			notifyBaseSubXmlListener();
				    		}
				    	}
				    	
				    	break;
					case STOP:
						// STOP cancels the connection, nulls the handler and this slot, then lets
						// quitIfIdle end this looper.
						if (connection != null) {
							connection.cancel();
							if (callbackMethod != null) 
								connection.removeCallback(ThreadDownloadBaseSubXml.this,
										callbackMethod,
										URLConnectionForDL.CALLBACK_END);
							connection = null;
						}
						callbackMethod = null;
						handler = null;
						baseSubXmlThread = null;
						quitIfIdle();
						break;
					default:
						break;
				} 
	        }
		}
	}
	
	/**
	 * 汎用ダウンロード ライフサイクル
	 */
	private class ThreadDownloadGeneric extends Thread {
		volatile ThreadDownloadGeneric.HandlerDownloadGeneric handler = null;
		boolean cancelled = false;
		Method callbackMethod = null;
		URLConnectionForDL connection = null;
		boolean responded;
		boolean finished;
		boolean timedOut;
		
		/**
		 * Unlike the XML callbacks, this one leaves this.connection set and does not clear
		 * genericText; the listener argument is chosen from the result instead.
		 */
		public void DownLoadGenericFileDidEnd_FromOtherClass(URLConnectionForDL connectionForDL) {
			this.responded = true;
			this.finished = true;
			
			if (this.connection != null) {
				if (this.callbackMethod != null) {
					this.connection.removeCallback(this, this.callbackMethod, URLConnectionForDL.CALLBACK_END);
				}
				if (   this.connection.success
					&& (this.connection.data != null)
				) {
					DebugLog.debug("Download","Download Success!!(Generic)");
					
					//テキスト化
					try {
						genericText = new String(this.connection.data,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						;
					}
					genericResult = eDownloadResult.DOWNLOAD_SUCCESS;
				} else {
					genericResult = eDownloadResult.DOWNLOAD_ERROR_FAIL;
				}
			}
			
			genericStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
			if (genericCancelled == false)
	 			notifyGenericListener(genericResult == eDownloadResult.DOWNLOAD_SUCCESS ? genericText : "");
			
			return;
		}
		
		public final void requestStop() {
			this.cancelled = true;
			genericCancelled = true;
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(HandlerDownloadGeneric.STOP);
				this.handler.sendMessage(msg);
			}
		}
		
		/**
		 * The URL is stored in msg.obj and read back by the handler.
		 */
		public final void requestStart(String url) {
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(
						HandlerDownloadGeneric.START, url);
				this.handler.sendMessage(msg);
			}
		}
		
		@Override
		public void run() {
			Looper.prepare();
			
			this.handler = new HandlerDownloadGeneric();
			
			Looper.loop();
		}
		
		
		/**
		 * 汎用ダウンロードハンドラー
		 */
		private class HandlerDownloadGeneric extends Handler {
			private static final int START = 0;
	        private static final int STOP = 1;
	        
	        @Override
	        public void handleMessage(Message msg) {
	        	if ( (handler == null)
			     || (cancelled && (STOP != msg.what))
				) {
	        		return;
	        	}
	        	
	        	switch (msg.what) {
				    case START:
				    	// The URL is taken from the message, so each queued START fetches what its
				    	// own request named.
				    	String url = (String)msg.obj;
				    	int i = 0;
				    	//初期化
				    	genericResult = eDownloadResult.DOWNLOAD_NOT_EXECUTE;
				    	responded = false;
				    	finished = false;
				    	timedOut = false;
				    	
				    	//ダウンロード開始
				    	connection = new URLConnectionForDL();
				    	try {
				    		callbackMethod = ThreadDownloadGeneric.this.getClass().getMethod(
				    				"DownLoadGenericFileDidEnd_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class});
				    		connection.setCallback(ThreadDownloadGeneric.this, callbackMethod,
				    				URLConnectionForDL.CALLBACK_END);
					    	connection.startGet(url);
				    	} catch (Exception e) {
				    		callbackMethod = null;
				    		DownLoadGenericFileDidEnd_FromOtherClass(null);
				    	}
				    	
				    	//ダウンロード終了を待つ
				    	while ( (genericCancelled == false) && (finished == false) ) {
				    		if (!responded && i >= 100) {
				    			DebugLog.info("Download","Timeout!!(Generic)");
				    			timedOut = true;
				    			break;
				    		}
				    		try {Thread.sleep(200); } catch (Exception e) {}
				    		i++;
				    	}
				    	
				    	// Cancel or timeout drops the connection and its callback; only a timeout
				    	// reports, with an empty string.
				    	if ((genericCancelled) || (timedOut)) {
				    		if (connection != null) {
					    		connection.cancel();
					    		if (callbackMethod != null)
					    			connection.removeCallback(ThreadDownloadGeneric.this,
					    					callbackMethod,
					    					URLConnectionForDL.CALLBACK_END);
					    		connection = null;
				    		}
				    		genericStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
				    		if (!genericCancelled) {
				    			genericResult = eDownloadResult.DOWNLOAD_ERROR_TIMEOUT;
				    			notifyGenericListener("");
				    		}
				    	}
				    	
				    	break;
					case STOP:
						// STOP cancels the connection, nulls the handler and this slot, then lets
						// quitIfIdle end this looper.
						if (connection != null) {
							connection.cancel();
							if (callbackMethod != null) 
								connection.removeCallback(ThreadDownloadGeneric.this,
										callbackMethod,
										URLConnectionForDL.CALLBACK_END);
							connection = null;
						}
						callbackMethod = null;
						handler = null;
						genericThread = null;
						quitIfIdle();
						break;
					default:
						break;
				} 
	        }
		}
	}
	
	/**
	 * Zipダウンロード ライフサイクル
	 */
	private class ThreadDownloadZipFiles extends Thread {
		volatile ThreadDownloadZipFiles.HandlerDwonloadZipFiles handler = null;
		boolean cancelled = false;
		/**
		 * Three reflective callbacks registered on every connection: total size at start,
		 * progress, and end.
		 */
		Method totalSizeMethod = null;
		Method downloadedSizeMethod = null;
		Method finishMethod = null;
		
		/**
		 * actions is the handler's copy of the request; connections holds every connection started
		 * for the batch; respondedIndices and finishedIndices hold action indices that have
		 * answered or ended, and their sizes measured against actions.size() decide responded and
		 * finished.
		 */
		ArrayList actions = null;
		ArrayList connections = null;
		ArrayList respondedIndices = null;
		ArrayList finishedIndices = null;
		boolean responded;
		boolean finished;
		boolean timedOut;
		
		/**
		 * Start callback: forwards the total length once to the action's handlerMethod and
		 * unregisters itself first; it does not count as a response for the timeout.
		 */
		public void NotificationZipFileTotalSize_FromOtherClass(URLConnectionForDL connection,Integer totalSize) {
			if (connection == null)
				return;
			
			DebugLog.debug("Download","Download Total Size : "+totalSize+"(Zip File "+connection.index+")");
			
			//サイズ通知は一度だけ受け取る
			connection.removeCallback(this, this.totalSizeMethod, URLConnectionForDL.CALLBACK_START);
			
			if (zipStopped)//ダウンロード中断ならばリターン
				return;
			// connection.index is the action's position, set when the connection was made; an
			// index beyond the current list is ignored.
			if (connection.index >= actions.size())
				return;
			
			DownloadActionInfo info = (DownloadActionInfo) actions.get(connection.index);
			if ( (info.target != null) && (info.handlerMethod != null)) {
				try {
					info.handlerMethod.invoke(info.target, totalSize.intValue());
				} catch (Exception ex) {
				}
			}
			
			return;
		}
		
		/**
		 * Progress callback: every call marks its action as responded, forwards the byte count to
		 * startMethod unless stopped, and unregisters once the download is complete.
		 */
		public void NotificationZipFileDownloadedSize_FromOtherClass(URLConnectionForDL connection,Integer downloadedSize) {
			if (connection == null)
				return;
			
			//レスポンスが返ってきたらタイムアウト対象から除外する
			markResponded(connection);
			
			//ダウンロード中断でなければ通知
			if ((zipStopped == false) && (connection.index < actions.size())) {
				DownloadActionInfo info = (DownloadActionInfo) actions.get(connection.index);
				if ( (info.target != null) && (info.startMethod != null)) {
					try {
						info.startMethod.invoke(info.target, downloadedSize.intValue());
					} catch (Exception ex) {
					}
				}
			}
			
			// Example: with totalLength 5000, a call at 2000 keeps the callback and a call at 5000
			// removes it.
			if ( connection.totalLength <= connection.downloadedLength) {
				connection.removeCallback(this, this.downloadedSizeMethod, URLConnectionForDL.CALLBACK_PROGRESS);
			}
			
			return;
		}
		
		/**
		 * End callback for one archive: checks the saved file, unzips it into
		 * DOWNLOAD/description, records completion, then either reports a result through
		 * errorMethod or, after a stop, deletes the files.
		 */
		public void NotificationZipFileDownloadFinish_FromOtherClass(URLConnectionForDL connection) {
			DownloadActionInfo info = null;
			String dirName = null;
			String fileName = null;
			// Stays DOWNLOAD_ERROR_FAIL unless the file exists, the connection succeeded,
			// description is set and unzipping produces the directory.
			eDownloadResult result = eDownloadResult.DOWNLOAD_ERROR_FAIL;
			if (connection == null)
				return;
			
			//レスポンスが返ってきたらタイムアウト対象から除外する
			markResponded(connection);
			
			connection.removeCallback(this, this.finishMethod, URLConnectionForDL.CALLBACK_END);
			
			if (connection.index < actions.size()) {
				info = (DownloadActionInfo) actions.get(connection.index);
				if (info.description != null) {
					// Directory expected after unzipping; with no description nothing is unzipped
					// and the result stays FAIL.
					dirName = "DOWNLOAD/"+info.description;
				}
			}
			
			fileName = connection.fileName;
			if (fileName != null) {
				if (FileManager.getInstance().isFile(fileName,"DOWNLOAD") == true) {
					if (connection.success == true) {
						DebugLog.debug("Download","Download Success!!(Zip File "+connection.index+")");
						//ダウンロード終了をコールバック
						if ((zipStopped == false) && (info.target != null) && (info.endMethod != null)) {
							try {
								info.endMethod.invoke(info.target);
							} catch (Exception ex) {
							}
						}
						
						//解凍処理
						if (dirName != null) {
							// An older copy of the directory is removed first, so the existence
							// check after unzipping reflects this archive only.
							if (FileManager.getInstance().isDirectory(dirName) == true)
								FileManager.getInstance().deleteDirectory(
										dirName);
							
							FileManager.getInstance().unzip(fileName,
									"DOWNLOAD");
							
							// The archive is deleted after extraction, leaving only the directory.
							FileManager.getInstance().deleteFile(fileName,
									"DOWNLOAD");
							
							// The directory's presence is the only success test; an archive that
							// unzips under a different name counts as bad data.
							if (FileManager.getInstance().isDirectory(dirName) == true) {
								result = eDownloadResult.DOWNLOAD_SUCCESS;
							} else {
								result = eDownloadResult.DOWNLOAD_ERROR_DATA;
							}
						}
					} else {
						//無効なデータ処理
						if (fileName != null) {
							FileManager.getInstance().deleteFile(fileName,"DOWNLOAD");
						}
					}
				}
			}
			
			//ダウンロード終了
			onConnectionFinished(connection);

			//ダウンロード終了通知
			if (zipStopped == false) {
				// errorMethod receives the final result for every outcome, success included, and
				// is cleared first so each action is reported once.
				if ((info.target != null) && (info.errorMethod != null)) {
					Method errorMethod = info.errorMethod;
					info.errorMethod = null;
					try {
						errorMethod.invoke(info.target, result);
					} catch (Exception ex) {
					}
				}
			} else {
				//停止指示ならdirのデータを削除
				if (fileName != null) {
					// After a stop nothing is reported, and the saved archive and any extracted
					// directory are removed.
					FileManager.getInstance().deleteFile(fileName,"DOWNLOAD");
				}
				if (dirName != null) {
					FileManager.getInstance().deleteDirectory(
							dirName);
				}
			}
			
			return;
		}
		
		/**
		 * Synchronized on this thread object, as is onConnectionFinished, since both update the
		 * shared index lists from the callbacks. Duplicate indices are skipped. Example: with 3
		 * actions, answers from 0 and 2 give size 2, so the timeout still runs until action 1
		 * answers.
		 */
		synchronized private void markResponded(URLConnectionForDL connection) {
			boolean isExisted = false;
			
			for (int i = 0; i < this.respondedIndices.size(); i++) {
				if (connection.index == (Integer)this.respondedIndices.get(i)) {
					isExisted = true;
					break;
				}
			}
			if (isExisted == false) {
				this.respondedIndices.add(connection.index);
			}
			
			if (this.respondedIndices.size() >= this.actions.size()) {
				this.responded = true;
			}
			
			return;
		}
		
		/**
		 * ライフサイクル 終了処理
		 */
		synchronized private void onConnectionFinished(URLConnectionForDL connection) {
			// Indices are added without a duplicate check; when the count reaches actions.size()
			// the batch is done, the status goes idle and the lists are cleared for the next
			// START.
			this.finishedIndices.add(connection.index);
			if (this.finishedIndices.size() >= this.actions.size()) {
				this.finished = true;
				zipStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
				this.connections.clear();
				this.finishedIndices.clear();
			}
			return;
		}
		
		/**
		 * ライフサイクル 残り処理中断
		 */
		private void abortRemaining(boolean doNotify) {
			// Cancels every connection whose index is not yet in finishedIndices and removes its
			// end callback so it cannot run later. With doNotify, each such action gets
			// DOWNLOAD_ERROR_TIMEOUT. The lists are then cleared and the status set idle.
			boolean alreadyFinished = false;
			for (int i = 0; i < this.connections.size(); i++) {
				URLConnectionForDL connection = (URLConnectionForDL)this.connections.get(i);
				alreadyFinished = false;
				for (int j = 0; j < this.finishedIndices.size(); j++) {
					if (connection.index == (Integer)this.finishedIndices.get(j)) {
						alreadyFinished = true;
						break;
					}
				}
				if (alreadyFinished == false) {
					//終了していないものを全て停止
					connection.cancel();
					if (this.finishMethod != null) connection.removeCallback(this, this.finishMethod, URLConnectionForDL.CALLBACK_END);
					this.finishedIndices.add(connection.index);
					if (doNotify == true) {
						if (connection.index < actions.size()) {
							DownloadActionInfo info = (DownloadActionInfo) actions.get(connection.index);
							if ((info.target != null) && (info.errorMethod != null)) {
				    			Method method = info.errorMethod;
				    			info.errorMethod = null;
				    			try {
				    				method.invoke(info.target, eDownloadResult.DOWNLOAD_ERROR_TIMEOUT);
				    			} catch (Exception ex) {
				    			}
				    		}
						}
					}
				}
			}
			
			this.connections.clear();
			this.finishedIndices.clear();
			zipStatus = eDownloadStatus.DOWNLOAD_NOT_RUNNING;
			return;
		}
		
		public final void requestStop() {
			// The thread flag drops any queued START, and zipStopped ends a wait loop already
			// running.
			this.cancelled = true;
			zipStopped = true;
			if (this.handler != null) {
				Message msg = this.handler.obtainMessage(HandlerDwonloadZipFiles.STOP);
				this.handler.sendMessage(msg);
			}
		}
		
		public final void requestStart(ArrayList downloadActions) {
			if (this.handler != null) {
				DonwloadInfoArrayList object = new DonwloadInfoArrayList(
						downloadActions);
				Message msg = this.handler.obtainMessage(
						HandlerDwonloadZipFiles.START, object);
				this.handler.sendMessage(msg);
			}
		}
		
		@Override
		public void run() {
			// The lists are built on this thread before the handler exists, so a START handled
			// afterwards finds them ready.
			this.actions = new ArrayList();
			this.connections = new ArrayList();
			this.respondedIndices = new ArrayList();
			this.finishedIndices = new ArrayList();
			Looper.prepare();
			
			this.handler = new HandlerDwonloadZipFiles();
			
			Looper.loop();
		}
		
		/**
		 * ライフサイクル ハンドラー
		 */
		private class HandlerDwonloadZipFiles extends Handler {
			private static final int START = 0;
	        private static final int STOP = 1;
	        
	        @Override
	        public void handleMessage(Message msg) {
	        	if ( (handler == null)
			     || (cancelled && (STOP != msg.what))
				) {
	        		return;
	        	}
	        	
	        	DonwloadInfoArrayList object;
	        	
	        	switch (msg.what) {
				    case START:
				    	object = (DonwloadInfoArrayList)msg.obj;
						
				    	// Polls of 200 ms; 300 of them, about 60 seconds, is how long every action
				    	// in the batch has to show progress or end before the batch times out.
				    	int i = 0;
				    	//初期化
				    	responded = false;
				    	finished = false;
				    	timedOut = false;
				    	
				    	actions = null;
				    	// A fresh copy for each START; the index lists are reset so indices from
				    	// an earlier batch do not count.
				    	actions = new ArrayList(object.infos);
				    	respondedIndices.clear();
				    	finishedIndices.clear();
				    	
				    	try {
				    		totalSizeMethod = ThreadDownloadZipFiles.this.getClass().getMethod(
				    				"NotificationZipFileTotalSize_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class, Integer.class});
				    		downloadedSizeMethod = ThreadDownloadZipFiles.this.getClass().getMethod(
				    				"NotificationZipFileDownloadedSize_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class, Integer.class});
				    		finishMethod = ThreadDownloadZipFiles.this.getClass().getMethod(
				    				"NotificationZipFileDownloadFinish_FromOtherClass",
				    				new Class[]{URLConnectionForDL.class});
				    	} catch (Exception e) {
				    		totalSizeMethod = null;
				    		downloadedSizeMethod = null;
				    		finishMethod = null;
				    	}
				    	
				    	//ダウンロード開始
				    	connections.clear();
				    	for (int actionIndex = 0; actionIndex < actions.size(); actionIndex++) {
				    		DownloadActionInfo info = (DownloadActionInfo)actions.get(actionIndex);
				    		//ダウンロード済みの場合はファイル削除
				    		String fName = "download_" + info.description + ".zip";
				    		if (FileManager.getInstance().isFile(fName, "DOWNLOAD")) {
				    			FileManager.getInstance().deleteFile(fName, "DOWNLOAD");
				    		}
				    		
				    		URLConnectionForDL conn = new URLConnectionForDL();
				    		// index ties every callback back to its action in actions.
				    		conn.index = actionIndex;
				    		if ((totalSizeMethod != null) && (downloadedSizeMethod != null) && (finishMethod != null)) {
				    			//0:全体サイズ 1:ダウンロード済みサイズ 2:終了
				    			conn.setCallback(ThreadDownloadZipFiles.this, totalSizeMethod, URLConnectionForDL.CALLBACK_START);
				    			conn.setCallback(ThreadDownloadZipFiles.this, downloadedSizeMethod, URLConnectionForDL.CALLBACK_PROGRESS);
					    		conn.setCallback(ThreadDownloadZipFiles.this, finishMethod, URLConnectionForDL.CALLBACK_END);
					    		
					    		// Added to connections before starting, so abortRemaining can
					    		// reach it even if it never calls back.
					    		connections.add(conn);
					    		conn.startSaveFile(info.title, fName, "DOWNLOAD");
				    		} else {
				    			// Without the reflective methods no connection is made, and the
				    			// callbacks are called with null, where each returns at once
				    			// without touching the lists.
				    			NotificationZipFileTotalSize_FromOtherClass(null, -1);
				    			NotificationZipFileDownloadedSize_FromOtherClass(null, 0);
				    			NotificationZipFileDownloadFinish_FromOtherClass(null);
				    		}
				    	}
				    	
				    	//ダウンロード終了を待つ
				    	while ( (zipStopped == false) && (finished == false) ) {
				    		if (!responded && i >= 300) {
				    			DebugLog.info("Download","Timeout!!(Zip Files)");
				    			timedOut = true;
				    			break;
				    		}
				    		try {Thread.sleep(200); } catch (Exception e) {}
				    		i++;
				    	}
				    	
				    	// A stop cancels silently; a timeout cancels and reports
				    	// DOWNLOAD_ERROR_TIMEOUT to each action still pending.
				    	if (zipStopped) {
				    		abortRemaining(false);
				    	} else if (timedOut) {
				    		abortRemaining(true);
				    	}
				    	
				    	break;
					case STOP:
						// STOP first cancels whatever is left, then drops the lists and callbacks,
						// nulls its handler and slot, and lets quitIfIdle end this looper.
						abortRemaining(false);
				    	actions = null;
				    	connections = null;
				    	respondedIndices = null;
				    	finishedIndices = null;
				    	totalSizeMethod = null;
				    	downloadedSizeMethod = null;
				    	finishMethod = null;
				    	handler = null;
				    	zipThread = null;
				    	quitIfIdle();
						break;
					default:
						break;
				} 
	        }
		}
		
		/**
		 * ライフサイクル インスタンス
		 */
		private class DonwloadInfoArrayList {
			/**
			 * Shallow copy of the caller's list, made on the caller's thread when START is posted.
			 */
			public ArrayList infos;
			
			public DonwloadInfoArrayList(ArrayList downloadInfoArrayList) {
				this.infos = new ArrayList(downloadInfoArrayList);
			}
		}
	}
}
