/*
 * Downloads one URL with an HTTP GET on its own thread, either into the byte array data or into a
 * file obtained from FileManager. It reports start, progress and end through up to three reflected
 * callbacks stored by type. startGet or startSaveFile sets the fields and starts the worker built
 * in the constructor. The worker reads the charset from Content-Type, records an HTTP 200 in
 * success, notifies start, reads in 32 KB chunks, and then calls notifyEnd, also after an
 * exception. cancel sets a flag that the read loops check between chunks and clears every
 * callback, so nothing more is reported. A Thread can be started only once, so each instance
 * serves a single download.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;

/**
 * URL/HTML データをDLするクラス
 */
public class URLConnectionForDL {
	/** ログレベル */
	static int logLevel = 0; //0:None

	/** タイムアウト */
	static int connectTimeout = 1000 * 60 * 1;				//タイムアウト 1分

	/**
	 * Chooses whether the worker calls readToMemory or saveToFile.
	 */
	enum eConnectionType {
		CONNECTION_TYPE_GET_DATA,
		CONNECTION_TYPE_SAVE_FILE}

	/** コールバックタイプ */
	final public static int CALLBACK_START = 0;
	/**
	 * These values index callbackTargets and callbackMethods, which have 3 slots.
	 */
	final public static int CALLBACK_PROGRESS = 1;
	final public static int CALLBACK_END = 2;

	/** Index */
	public int index = 0;
	/** 取得したデータ */
	public byte[] data = null;
	/** 取得したかどうか */
	public boolean success = false;
	/** Charcode */
	public String charset = null;

	/** Total length */
	protected int totalLength = 0;

	/** DL length */
	protected int downloadedLength = 0;

	/** 保存先のファイル名 */
	protected String fileName = null;

	/** 保存先のフォルダ */
	protected String destinationDir = null;

	/** Type */
	eConnectionType connectionType = eConnectionType.CONNECTION_TYPE_GET_DATA;

	/** URL */
	String url = null;
	/** Cancelflag */
	boolean cancelled = false;

	/** コールバック用インスタンスのリスト */
	private Object[] callbackTargets = new Object[3];

	/** コールバック用メソッドのリスト */
	private Method[] callbackMethods = new Method[3];

	/** 別スレッド */
	private ThreadUrlConnect worker = null;

	/**
	 * Memory に格納するQuery
	 * @param anUrl URL
	 */
	public final void startGet(String anUrl) {
		if (logLevel > 0) {
			Log.d("URL", "URL CONNECT (Get Data) : " + anUrl);
		}

		url = new String(anUrl);
		fileName = null;
		destinationDir = null;
		data = null;
		// -1 stands for an unknown length until the worker connects. Content-Length also gives -1
		// when the header is absent.
		totalLength = -1;
		downloadedLength = -1;
		success = false;
		charset = null;
		cancelled = false;
		connectionType = eConnectionType.CONNECTION_TYPE_GET_DATA;
		// The worker was created in the constructor, and a second start() on it throws
		// IllegalThreadStateException.
		worker.start();
	}

	/**
	 * Fileに保存するQuery
	 * @param anUrl URL
	 * @param aFileName 保存先のファイル名
	 * @param aDestinationDir 保存先のフォルダ
	 */
	public final void startSaveFile(String anUrl, String aFileName, String aDestinationDir) {
		if (logLevel > 0) {
			Log.d("URL", "URL CONNECT (Save File) : " + anUrl);
		}

		url = new String(anUrl);
		// new String throws on null, so a file name and folder are required here.
		fileName = new String(aFileName);
		destinationDir = new String(aDestinationDir);
		data = null;
		totalLength = -1;
		downloadedLength = -1;
		success = false;
		charset = null;
		cancelled = false;
		connectionType = eConnectionType.CONNECTION_TYPE_SAVE_FILE;
		worker.start();
	}

	//別スレッド
	static class ThreadUrlConnect extends Thread {
		final URLConnectionForDL owner;

		private ThreadUrlConnect(URLConnectionForDL aOwner) {
			owner = aOwner;
		}

		@Override
		public void run() {
			HttpURLConnection http = null;

			try {
				URL url = new URL(owner.url);
				String charset = null;

				http = (HttpURLConnection) url.openConnection();
				http.setUseCaches(false);
				// connectTimeout is one minute and applies only to opening the connection.
				http.setConnectTimeout(connectTimeout);
				http.setRequestMethod("GET");

				http.connect();

				owner.totalLength = http.getContentLength();

				owner.downloadedLength = 0;

				//Charsetを取得
				String contentType = http.getContentType();

				if (contentType != null) {
					// Example: "text/xml; charset=\"UTF-8\"" is lowercased, the text after "=" is
					// "\"utf-8\"", and stripping the quotes leaves "utf-8".
					String lowerContentType = contentType.toLowerCase();

					int charsetIndex = lowerContentType.indexOf("charset");
					if (charsetIndex >= 0) {
						int equalsIndex = lowerContentType.indexOf("=", charsetIndex);

						// An "=" at the very end leaves no value, so charset stays null.
						if ((equalsIndex >= 0) && (equalsIndex + 1 < lowerContentType.length())) {
							String value = lowerContentType.substring(equalsIndex + 1, lowerContentType.length());

							int start = 0;
							int end = value.length();
							int remaining = 0;

							remaining = value.length();
							if ((remaining > 0) && (value.substring(0, 1).compareTo("\"") == 0)) {
								start++;
								remaining--;
							}

							// A value consisting of a single quote character is used up by the
							// first strip, so remaining is 0 here and charset stays null.
							if ((remaining > 0) && (value.substring(end - 1, end).compareTo("\"") == 0)) {
								end--;
								remaining--;
							}

							if (remaining > 0) {
								charset = value.substring(start, end);
							}
						}
					}
				}

				if (charset != null) {
					owner.charset = new String(charset);
				}

				int responseCode = http.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {
					// success reflects only the status code; the body is still read when the
					// status is not 200.
					owner.success = true;
				}
				else {
					Log.e("URL", "Response Error : " + responseCode);
				}

				//開始通知
				owner.notifyStart(owner.totalLength);

				switch (owner.connectionType) {
				//ファイルに保存するタイプ
				case CONNECTION_TYPE_SAVE_FILE: {
					saveToFile(http, owner.fileName, owner.destinationDir);
					break;
				}

				case CONNECTION_TYPE_GET_DATA:
				default: {
					readToMemory(http);
					break;
				}
				}

				http.disconnect();
			} catch (Exception e) {
				if (logLevel > 0) {
					Log.e("URL", "Exception : " + e);
				}

				if (http != null) {
					// The end notification below runs on both the normal path and the exception
					// path.
					http.disconnect();
				}
			}

			//終了通知
			owner.notifyEnd();
		}

		private void readToMemory(HttpURLConnection aHttp) {
			BufferedInputStream bufferedInputStream = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			byte[] readData = new byte[32 * 1024];

			try {
				bufferedInputStream = new BufferedInputStream(aHttp.getInputStream());

				byteArrayOutputStream = new ByteArrayOutputStream();

				// Reading stops on cancel, at end of stream, or once the bytes read reach the
				// header length. data is assigned at the length check, or at end of stream when
				// there is no header length (-1), so a cancel or an early end of stream leaves it
				// null.
				while (owner.cancelled == false) {
					int length = bufferedInputStream.read(readData);
					if (length < 0) {
						if (owner.totalLength < 0) {
							owner.data = byteArrayOutputStream.toByteArray();
						}
						break;
					}

					byteArrayOutputStream.write(readData, 0, length);
					owner.downloadedLength += length;
					owner.notifyProgress(owner.downloadedLength);

					// With Content-Length 100 and reads of 64 and 36 bytes, downloadedLength
					// reaches 100, so data is set and the loop stops without waiting for end of
					// stream.
					if ((owner.totalLength >= 0) && (owner.downloadedLength >= owner.totalLength)) {
						owner.data = byteArrayOutputStream.toByteArray();
						if (logLevel > 0) {
							Log.d("URL", "COMPLETE : " + owner.url);
						}

						break;
					}
				}

				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
				bufferedInputStream.close();

				byteArrayOutputStream = null;
				bufferedInputStream = null;
			} catch (Exception e) {
				if (logLevel > 0) {
					Log.e("URL", "Exception : " + e);
				}
				// A failed read marks the whole download as failed, whatever the status code was.
				owner.success = false;

				try {
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}

					if (bufferedInputStream != null) {
						bufferedInputStream.close();
					}
				} catch (Exception e2) {
				}

				byteArrayOutputStream = null;
				bufferedInputStream = null;
			}
		}

		private void saveToFile(HttpURLConnection aHttp, String aFileName, String aFolderPath) {
			BufferedInputStream bufferedInputStream = null;
			OutputStream outputStream = null;
			byte[] readData = new byte[32 * 1024];

			// A null file name means nothing is read or written.
			if (aFileName != null) {
				try {
					bufferedInputStream = new BufferedInputStream(aHttp.getInputStream());

					// The target file is resolved by FileManager from the name and the folder.
					outputStream = new FileOutputStream(
							FileManager.getInstance().getFile(aFileName, aFolderPath));

					while (owner.cancelled == false) {
						int length = bufferedInputStream.read(readData);
						if (length < 0) {
							break;
						}

						outputStream.write(readData, 0, length);
						owner.downloadedLength += length;
						owner.notifyProgress(owner.downloadedLength);

						if ((owner.totalLength >= 0) && (owner.downloadedLength >= owner.totalLength)) {
							if (logLevel > 0) {
								Log.d("URL", "COMPLETE : " + owner.url);
							}

							break;
						}
					}

					outputStream.flush();
					outputStream.close();

					bufferedInputStream.close();
					outputStream = null;
					bufferedInputStream = null;
				} catch (Exception e) {
					if (logLevel > 0) {
						Log.e("URL", "Exception : " + e);
					}
					owner.success = false;

					try {
						if (outputStream != null) {
							outputStream.close();
						}

						if (bufferedInputStream != null) {
							bufferedInputStream.close();
						}
					} catch (Exception e2) {
					}

					outputStream = null;
					bufferedInputStream = null;
				}

				// A cancelled or short download does not leave a partial file behind. With no header
				// length (-1) the file runs to end of stream, and a failed read or write is reported
				// through success instead.
				if ((owner.cancelled == true)
						|| (owner.downloadedLength < owner.totalLength)) {
					// The file is deleted by name through FileManager after its stream has been
					// closed.
					FileManager.getInstance().deleteFile(aFileName, aFolderPath);
				}
			}
		}
	}

	/** ワーカをインスタンス化 */
	public URLConnectionForDL() {
		worker = new ThreadUrlConnect(this);
		// This reference is the first argument passed to every callback.
		owner = this;
	}

	private URLConnectionForDL owner = null;

	/** 開始通知実行 */
	protected final void notifyStart(int aTotalLength) {
		if ((callbackTargets[CALLBACK_START] != null)
				&& callbackMethods[CALLBACK_START] != null) {
			try {
				// The start callback is invoked with (this connection, total length), so its
				// method must accept those two arguments. Failures are swallowed.
				callbackMethods[CALLBACK_START].invoke(callbackTargets[CALLBACK_START], owner, aTotalLength);
			} catch (Exception e) {
			}
		}
	}

	/** プログレス通知実行 */
	protected final void notifyProgress(int aDownloadedLength) {
		if ((callbackTargets[CALLBACK_PROGRESS] != null)
				&& callbackMethods[CALLBACK_PROGRESS] != null) {
			try {
				// Runs on the worker thread after every chunk, with the running byte count.
				callbackMethods[CALLBACK_PROGRESS].invoke(callbackTargets[CALLBACK_PROGRESS],
						owner, aDownloadedLength);
			} catch (Exception e) {
			}
		}
	}

	/** 終了通知実行 */
	protected final void notifyEnd() {
		if ((callbackTargets[CALLBACK_END] != null)
				&& callbackMethods[CALLBACK_END] != null) {
			try {
				// The end callback receives only the connection and reads data, success and
				// charset from it.
				callbackMethods[CALLBACK_END].invoke(callbackTargets[CALLBACK_END], owner);
			} catch (Exception e) {
			}
		}
	}

	public final void cancel() {
		// The flag is checked only between reads, so a read already in progress finishes first.
		// Clearing the callbacks means the worker's final notifyEnd reaches nobody.
		cancelled = true;
		for (int i = 0; i < callbackTargets.length; i++) {
			callbackTargets[i] = null;
			callbackMethods[i] = null;
		}
	}

	public final void setCallback(Object aCallbackTarget, Method aCallbackMethod, int aCallbackType) {
		// A type of 3 or more is ignored, and so is a null target or method.
		if ((aCallbackType < callbackTargets.length) &&
				(aCallbackTarget != null) &&
				(aCallbackMethod != null)) {
			callbackTargets[aCallbackType] = aCallbackTarget;
			callbackMethods[aCallbackType] = aCallbackMethod;
		}
	}

	public final void removeCallback(Object aCallbackTarget, Method aCallbackMethod, int aCallbackType) {
		// Clears the slot only when both the target and the method are the ones registered.
		if ((aCallbackType < callbackTargets.length) &&
				(callbackTargets[aCallbackType] == aCallbackTarget) &&
				(callbackMethods[aCallbackType] == aCallbackMethod)) {
			callbackTargets[aCallbackType] = null;
			callbackMethods[aCallbackType] = null;
		}
	}
}
