/*
 * Fetches a device description XML from one host over several URL paths at once, parses the first
 * response that yields the needed fields into a TargetDeviceInfo, and reports it, or null on
 * failure, through one reflected callback. The public object owns a worker thread running a
 * Looper. startDownLoad posts a request to that thread's handler, which starts one
 * URLConnectionForDL per URL and then polls the loaded flag for up to 15 s. Each connection ends
 * on its own thread in DownLoadDescriptionDidEnd_FromOtherClass, which parses the data, cancels
 * the other connections on success, or drops the failed connection and reports null once none is
 * left. The parsed fields and the connections list are shared by the handler thread and the
 * connection threads, so the result callback can run on either kind of thread. destroy posts a
 * stop message whose cleanup clears the singleton, so the next getInstance builds a new object and
 * a new thread.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Description.xml取得
 */
public class DownLoadDescription {
	/** インスタンス */
	static DownLoadDescription instance = null;
	/**キャンセルされたかどうか */
	volatile boolean cancelled = false;
	/** コールバック呼び出し先オブジェクト */
	Object callbackTarget = null;
	/** コールバック呼び出しメソッド */
	Method callbackMethod = null;
	/** 別スレッド */
	ThreadDownLoadDescription downLoadThread = new ThreadDownLoadDescription(this);

	/**
	 * The worker thread starts here; requests are posted to its handler, so wait until run() has
	 * prepared the looper and made it.
	 */
	public DownLoadDescription() {
		downLoadThread.start();
		while (downLoadThread.handler == null) Thread.yield();
	}

	/**
	 * getInstance インスタンス取得
	 * @return DownLoadDescriptionインスタンス
	 */
	public static DownLoadDescription getInstance() {
		// Created lazily. Once cleanup has reset instance to null, the next call builds a new
		// object with a new worker thread.
		if (instance == null) {
			instance = new DownLoadDescription();
		}
		return instance;
	}

	/**
	 * コールバック設定
	 * @param aCallbackTarget コールバック呼び出し先インスタンス
	 * @param aCallbackMethod コールバック呼び出しメソッド
	 */
	public final void setCallback(Object aCallbackTarget, Method aCallbackMethod) {
		// A null target or method is ignored and the previous pair stays. Only one callback is
		// held at a time, so a later call replaces the earlier one.
		if ((aCallbackTarget != null) && (aCallbackMethod != null)) {
			callbackTarget = aCallbackTarget;
			callbackMethod = aCallbackMethod;
		}
	}

	//コールバック削除
	public final void unregisterCallback(Object aCallbackTarget, Method aCallbackMethod) {
		// Compares by identity and clears only when both values match the registered pair, so a
		// caller cannot remove a callback it did not register.
		if ((this.callbackTarget == aCallbackTarget)
			&& (this.callbackMethod == aCallbackMethod)) {
			callbackTarget = null;
			callbackMethod = null;
		}
	}

	/**
	 * Description取得開始
	 * @param aHost ホストアドレス
	 * @param aUrlList URLリスト
	 */
	public final void startDownLoad(String aHost, ArrayList aUrlList) {
		// Each rejected request reports null at once on the caller's thread, and no download
		// starts.
		if(!Common.getInstance().isWifiEnabled()){
			// Wifiの確認
			notifyResult(null);
		}
		else if ((aHost == null) || (aUrlList == null)) {
			notifyResult(null);
		} 
		else if (aUrlList.size() == 0) {
			notifyResult(null);
		} 
		else {
			// Reset here because cancel() sets it. Without this reset the handler's wait loop
			// would treat the new request as cancelled straight away.
			cancelled = false;
			downLoadThread.requestDescription(aHost, aUrlList);
		}
	}

	/**
	 * デバイス情報 結果通知
	 * @param aInfo デバイス情報
	 */
	protected final void notifyResult(TargetDeviceInfo aInfo) {
		// The callback method receives one argument, a TargetDeviceInfo or null. Any exception
		// from invoke, including one thrown inside the callback, is swallowed.
		if ((callbackTarget != null) && (callbackMethod != null)) {
			try {
				callbackMethod.invoke(callbackTarget, aInfo);
			} catch (Exception e) {
				return;
			}
		}
	}

	//キャンセルするときに呼ぶ
	public final void cancel() {
		// Clearing the callback means that a download finishing later delivers nothing. The
		// handler's wait loop sees the flag and cancels the connections without notifying.
		cancelled = true;
		callbackTarget = null;
		callbackMethod = null;
	}

	//キャンセルしてスレッドを停止する
	public final void destroy() {
		cancel();
		if (downLoadThread != null) {
			downLoadThread.requestStop();
		}
	}

	//別スレッド
	static class ThreadDownLoadDescription extends Thread {
		//呼び出し元
		final DownLoadDescription owner;
		//ハンドル
		volatile HandlerDownLoadDescription handler = null;
		//下位のURLConnectionのインスタンス
		ArrayList connections = null;
		//ロード完了?
		volatile boolean loaded;
		//タイムアウト?
		boolean timedOut;
		//取得したデータ
		String modelName = null;
		String host = null;
		String macAddress = null;
		String deviceId = null;
		String shortId = null;
		String friendlyName = null;
		/**
		 * 8102 is the port reported when the description has no av:X_ipRemoteTcpPort element; each
		 * request resets it to this value.
		 */
		int tcpPort = 8102;
		int readyFlag = 0;
		//下位のURLConnectionからのコールバック
		Method connectionCallback = null;

		boolean stopped = false;

		/**
		 * stopped is set before posting, so handleMessage drops any request still queued and lets
		 * only the stop message through.
		 */
		public final void requestStop() {
			stopped = true;

			if (handler != null) {
				Message msg = handler.obtainMessage(HandlerDownLoadDescription.MessageId.MESSAGE_STOP_THREAD);
				handler.sendMessage(msg);
			}
		}

		public final void requestDescription(String aHost, ArrayList aUrlList) {
			ArrayList urlStringList = new ArrayList();
			for (int i = 0; i < aUrlList.size(); i++) {
				
				String url = "http://" 
							+ aHost
							+ ((String) (aUrlList.get(i)));
				urlStringList.add(url);
			}
			// These fields are reset on the caller's thread before the message is posted.
			// friendlyName starts as "" rather than null because the result copy uses new
			// String(friendlyName), which throws on null.
			host = new String(aHost);
			modelName = null;
			macAddress = null;
			deviceId = null;
			shortId = null;
			friendlyName = "";
			tcpPort = 8102;
			readyFlag = 0;
			// After cleanup the handler is null, so the request is dropped and no callback fires.
			if (handler != null) {
				StringArrayList arrayList = new StringArrayList(urlStringList);

				Message msg = handler.obtainMessage(
						HandlerDownLoadDescription.MessageId.MESSAGE_REQUEST_DESCRIPTION,
						arrayList);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Holds its own copy of the URL list, so the message payload does not depend on the list
		 * the caller built.
		 */
		static class StringArrayList {
			public ArrayList urls;

			public StringArrayList(ArrayList aUrls) {
				urls = new ArrayList(aUrls);
			}
		}

		private ThreadDownLoadDescription(DownLoadDescription aOwner) {
			owner = aOwner;
		}

		@Override
		public void run() {
			// The fields are reset, then the thread creates its handler and blocks in
			// Looper.loop() until cleanup quits the looper.
			connections = null;
			modelName = null;
			host = null;
			macAddress = null;
			deviceId = null;
			shortId = null;
			friendlyName = null;
			tcpPort = 8102;
			readyFlag = 0;
			stopped = false;
			Looper.prepare();
			handler = new HandlerDownLoadDescription(this);
			Looper.loop();
		}

		static class HandlerDownLoadDescription extends Handler {
			private static class MessageId {
				private static final int MESSAGE_REQUEST_DESCRIPTION = 0;
				private static final int MESSAGE_STOP_THREAD = 1;
			}

			ThreadDownLoadDescription owner = null;

			private HandlerDownLoadDescription(ThreadDownLoadDescription aOwner) {

				owner = aOwner;
			}

			/**
			 * Cancels any live connections, clears the parsed data and the callback, and detaches
			 * the thread from its owner and from the singleton. It then quits the looper so that
			 * run() returns and the thread ends.
			 */
			private void cleanup() {
				if (owner.connections != null) {
					for (int i = 0; i < owner.connections.size(); i++) {
						((URLConnectionForDL) (owner.connections.get(i))).cancel();
					}

					owner.connections.clear();
					owner.connections = null;
				}

				owner.modelName = null;
				owner.host = null;
				owner.macAddress = null;
				owner.deviceId = null;
				owner.shortId = null;
				owner.friendlyName = null;

				owner.connectionCallback = null;

				owner.owner.callbackTarget = null;
				owner.owner.callbackMethod = null;
				owner.handler = null;
				owner.owner.downLoadThread = null;
				DownLoadDescription.instance = null;
				Looper.myLooper().quit();
			}

			/**
			 * Returns true only if modelName, macAddress, deviceId and shortId were all found. Port,
			 * ready flag and friendlyName keep their defaults when absent. Any parse or number
			 * error ends parsing, and values read before the error are kept.
			 */
			private boolean parseDescription(byte[] aData, String aEncode) {
				ByteArrayInputStream byteArrayInputStream = null;
				BufferedInputStream bufInputStream = null;
				boolean stop = false;
				boolean ret;
				String prevTag = null;
				String text = null;

				Common.DebugLog.debug("Description", "Paese Start");

				boolean isModelName = false;
				boolean isUDN = false;
				boolean isX_ipRemoteTcpPort = false;
				boolean isX_ipRemoteReady = false;
				boolean isFriendlyName = false;
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser parser = factory.newPullParser();
					byteArrayInputStream = new ByteArrayInputStream(aData);
					bufInputStream = new BufferedInputStream(byteArrayInputStream);
					parser.setInput(bufInputStream, aEncode);
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT && !stop) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;

						case XmlPullParser.START_TAG:
							// Element names are compared with their prefix, so the two remote
							// elements match only when the document writes them as "av:".
							// modelName, UDN and friendlyName must appear without a prefix.
							prevTag = (parser.getPrefix() != null)
									? (parser.getPrefix() + ":" + parser.getName())
									: (parser.getName());
							// A value is recorded at an end tag. It is taken from the latest text
							// event and filed under the latest start tag's name.
							text = null;
							break;

						case XmlPullParser.TEXT:
							text = parser.getText();
							break;

						case XmlPullParser.END_TAG:
							if (text != null) {
								if (prevTag.compareTo("modelName") == 0) {
									isModelName = true;
									Common.DebugLog.debug("Description", "    modelName : " + text);
									owner.modelName = new String(text);
								}
								else if (prevTag.compareTo("UDN") == 0) {
									isUDN = true;
									Common.DebugLog.debug("Description", "    UDN : " + text);
									// A UDN shorter than 41 characters leaves macAddress, deviceId and
									// shortId null, so the parse reports failure. Example: if
									// characters 29 to 40 are "0011223344AA", macAddress becomes
									// "00:11:22:33:44:AA" and shortId becomes "001122".
									if (41 <= text.length()) {
										String macChar1 = text.substring(29, 31);
										String macChar2 = text.substring(31, 33);
										String macChar3 = text.substring(33, 35);
										String macChar4 = text.substring(35, 37);
										String macChar5 = text.substring(37, 39);
										String macChar6 = text.substring(39, 41);
										String macaddress = macChar1 + ":"
															+ macChar2 + ":"
															+ macChar3 + ":"
															+ macChar4 + ":"
															+ macChar5 + ":"
															+ macChar6;
										owner.macAddress = new String(macaddress);
										owner.deviceId = new String(text.substring(21, 23));
										owner.shortId = new String(text.substring(29, 35));
									}
								}
								else if (prevTag.compareTo("av:X_ipRemoteTcpPort") == 0) {
									isX_ipRemoteTcpPort = true;
									Common.DebugLog.debug("Description", "    av:X_ipRemoteTcpPort : " + text);
									owner.tcpPort = Integer.parseInt(text);
								}
								else if (prevTag.compareTo("av:X_ipRemoteReady") == 0) {
									isX_ipRemoteReady = true;
									Common.DebugLog.debug("Description", "    av:X_ipRemoteReady : " + text);
									owner.readyFlag = Integer.parseInt(text);
								}
								else if (prevTag.compareTo("friendlyName") == 0) {
									isFriendlyName = true;
									Common.DebugLog.debug("Description", "    friendlyName : " + text);
									owner.friendlyName = new String(text);
								}

								// Parsing stops early once all five elements have been seen;
								// otherwise it continues to the end of the document.
								if (true == (isModelName && isUDN
										&& isX_ipRemoteTcpPort
										&& isX_ipRemoteReady && isFriendlyName)) {
									stop = true;
								}
							}
							break;

						default:
							break;
						}
						eventType = parser.next();
					}
				} catch (Exception e) {
				}

				try {
					if (bufInputStream != null) {
						bufInputStream.close();
					}

					if (byteArrayInputStream != null) {
						byteArrayInputStream.close();
					}
				} catch (IOException e) {
				}

				// Only these four values decide success. Port, ready flag and friendlyName are
				// optional.
				ret = (owner.modelName != null
						&& owner.macAddress != null
						&& owner.deviceId != null
						&& owner.shortId != null);
				Common.DebugLog.debug("Description", "Paese End");
				return ret;
			}

			//下位のURLConnectionからのコールバック
			public synchronized void DownLoadDescriptionDidEnd_FromOtherClass(URLConnectionForDL aConnector) {
				// Runs on the connection's own thread, or on the handler thread when startGet
				// throws. It is synchronized on the handler, so it waits until the request loop
				// has added every connection to the list.
				boolean foundDescription = false;
				if (owner.connectionCallback != null) {
					aConnector.removeCallback(this,
							owner.connectionCallback,
							URLConnectionForDL.CALLBACK_END);
					owner.connectionCallback = null;
				}

				//データ取得完了
				if ((aConnector.success == true) && (aConnector.data != null)) {
					String charcode = null;
					try {
						// Converts the charset from Content-Type to its canonical name. A null or
						// unknown name throws, and "utf-8" is used instead.
						charcode = Charset.forName(aConnector.charset).name();
						Common.DebugLog.debug("Description", "Charcode : " + charcode);
					} catch (Exception e) {
						charcode = "utf-8";
					}
					foundDescription = parseDescription(aConnector.data, charcode);
				}

				if (foundDescription == true) //取得成功
				{
					// loaded is set before the other connections are cancelled, so the handler's
					// wait loop can end.
					owner.loaded = true;
					for (int i = 0; i < owner.connections.size(); i++) {
						URLConnectionForDL connector = (URLConnectionForDL) (owner.connections.get(i));

						//実行中のDL停止
						if (connector.index != aConnector.index) {
							// The connector that just finished is skipped, since its thread is
							// already ending.
							connector.cancel();
						}
					}

					owner.connections.clear();
					owner.connections = null;
					TargetDeviceInfo info = new TargetDeviceInfo();

					info.modelName = new String(owner.modelName);
					info.ipAddress = new String(owner.host);
					info.macAddress = new String(owner.macAddress);
					info.deviceId = new String(owner.deviceId);
					info.location = new String(owner.shortId);
					info.friendlyName = new String(owner.friendlyName);
					info.portNumber = owner.tcpPort;
					info.serviceVersion = owner.readyFlag;
					// Here the result is delivered on the thread of the connection that finished.
					owner.owner.notifyResult(info);
				}
				//１つでもまだ生きているのがあれば終わらない
				else if (1 != owner.connections.size()) {
					for (int i = 0; i < owner.connections.size(); i++) {
						URLConnectionForDL connector = (URLConnectionForDL) (owner.connections.get(i));
						if (connector.index == aConnector.index) {
							owner.connections.remove(i);
							break;
						}
					}
				}
				else {
					owner.loaded = true;

					owner.connections.clear();
					owner.connections = null;

					owner.owner.notifyResult(null);
				}
			}

			//引っ張ったURLの配列を取得する
			@Override
			public void handleMessage(Message aMsg) {
				// The handler is null after cleanup. Once stopped is set, only the stop message is
				// handled.
				if ((owner.handler == null) || (owner.stopped && (MessageId.MESSAGE_STOP_THREAD != aMsg.what))) {
					return;
				}

				switch (aMsg.what) {
				//URLを順次取りに行く
				case MessageId.MESSAGE_REQUEST_DESCRIPTION:
					StringArrayList arrayList = (StringArrayList) aMsg.obj;
					owner.loaded = false;
					owner.timedOut = false;

					owner.connections = new ArrayList();

					// Held while the list fills, so that an early end waits until every connection is in it.
					synchronized (this) {
					for (int i = 0; i < arrayList.urls.size(); i++) {
						URLConnectionForDL connector = new URLConnectionForDL();

						connector.index = i;
						try {
							// Each connector is given the same Method, which is also kept in a
							// shared field so the end callback can unregister it.
							owner.connectionCallback = getClass().getMethod("DownLoadDescriptionDidEnd_FromOtherClass",
									URLConnectionForDL.class);
							connector.setCallback(this, owner.connectionCallback,
									URLConnectionForDL.CALLBACK_END);
							owner.connections.add(connector);
							connector.startGet((String) (arrayList.urls.get(i)));
						} catch (Exception e) {
							owner.connectionCallback = null;
							// A connection that fails to start is finished right away through the
							// normal end path, so it still counts toward the remaining list. The
							// lock is reentrant, so the synchronized call made from inside this
							// block does not deadlock.
							DownLoadDescriptionDidEnd_FromOtherClass(connector);
						}
					}
					}
						//200ms間隔で75回確認してもロードが終わらなければタイムアウト
						int timeout = 0;
						// Blocks the handler thread for up to 75 × 200 ms = 15 s per request, until
						// loaded is set by the download-thread callback or cancelled is set.
						while (((owner.owner.cancelled) == false) && (owner.loaded == false)) {
							if (timeout >= 75) {
								owner.timedOut = true;
								break;
							}

							try {
								Thread.sleep(200L);
							} catch (Exception e) {
							}

							timeout++;
						}

						// If loaded is already true, a later cancel does not undo the result. A
						// timeout reports null, but a user cancel reports nothing.
						if (((owner.owner.cancelled == true) && (owner.loaded == false))
								|| (owner.timedOut == true)) {
							synchronized (this) {
							for (int j = 0; j < owner.connections.size(); j++) {
								((URLConnectionForDL) (owner.connections.get(j))).cancel();
							}
							owner.connections.clear();
							owner.connections = null;
							}

							if (owner.owner.cancelled == false) {
								owner.owner.notifyResult(null);
							}

							return;
						}
					break;

				case MessageId.MESSAGE_STOP_THREAD:
					// Posted only by requestStop; this ends the looper and the thread.
					cleanup();
					break;

				default:
					break;
				}
			}
		}
	}
}
