/*
 * Handler that runs on the communication thread's looper and turns each posted request, chosen by
 * its what code, into the matching call on ThreadCommunication. It unpacks arg1, arg2 and obj the
 * way the post methods packed them. It checks that thread's handler and stopped fields first, so
 * requests that arrive after a stop or after finishThread are dropped.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import android.os.Handler;
import android.os.Message;

	/**
	 * 通信の内部動作のハンドラ.<br>
	 * 通信スレッド内の各要求を具体化する.
	 */
	class HandlerCommunication extends Handler {

		/** 要求を処理する通信スレッド. */
		final ThreadCommunication thread;

		/**
		 * Built inside ThreadCommunication.run after Looper.prepare, so the no-argument Handler
		 * constructor binds it to that thread's looper.
		 */
		HandlerCommunication(ThreadCommunication thread) {
			super();
			this.thread = thread;
		}

		@Override
		public void handleMessage(Message msg) {
			// Once finishThread has cleared the handler, any message still dispatched is ignored.
			if (null == thread.handler) {
				return;
			}

			//終了処理中はここで弾く
			if (thread.stopped) {
				// After a stop request, only what == 8 (release) still runs. Every other queued
				// request is dropped.
				if(8 == msg.what) {
					//インスタンス破棄要求なら処理する
				} else {
					return;
				}
			}

		    // These what values must match the ones the post methods of ThreadCommunication pass
		    // to obtainMessage.
		    switch (msg.what) {
		    // 接続を開始.
		    case 0: {
		        thread.startConnect(msg.arg1);
		    }
		    break;

		    // カテゴリの機器を探索
		    case 1: {
		        thread.searchCategory(msg.arg1);
            }
		    break;

		    // 機器に接続を開始.
		    case 2: {
		        thread.connectCategory(msg.arg1);
		    }
			break;

		    // 全機器と切断.
		    case 3: {
		        thread.disconnectAll();
		    }
			break;

		    // コマンド送信.
		    case 4: {
		    	// obj holds whatever the post method put there. A what code paired with another
		    	// object type would throw ClassCastException here, on the communication thread.
		    	final String command = (String)msg.obj;
		    	thread.sendCommand(command);
		    }
			break;

		    // フィルタコマンドを登録.
		    case 5: {
		    	final StringArrayList list = (StringArrayList)msg.obj;
		    	thread.registerFilterCommands(list);
		    }
			break;

		    // +PU+ へ DMR 通知.
		    case 6: {
                thread.notifyDmr(null);
		    }
			break;

		    // Wifi 状態変化時の処理.
		    case 7: {
    			// Any positive value counts as true, and zero or a negative one as false.
    			int wifiFlag = msg.arg1;
                boolean enable = true;
    			int reconnectFlag = msg.arg2;
                boolean reconnect = true;

                // arg1 and arg2 carry the booleans as 1 or 0, as set in postWifiState.
                if (0 < wifiFlag) {
                	//WiFiオン
                    enable = true;
                } else {
                	//WiFiオフ
                    enable = false;
                }

                if (0 < reconnectFlag) {
                    reconnect = true;
                } else {
                	reconnect = false;
                }

                thread.changeWifiState(enable, reconnect);
		    }
			break;

		    // 破棄通知.
		    case 8: {
		        thread.finishThread();
		    }
		    break;

		    default:
		    break;
		    }
		}
	}
