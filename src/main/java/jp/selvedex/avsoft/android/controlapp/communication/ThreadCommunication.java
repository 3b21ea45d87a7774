/*
 * Runs every communication request on one looper thread. Post methods queue messages, and
 * HandlerCommunication calls the matching request method. Each request resets owner.connectStatus
 * and errorCode, updates the memory controller's per-category found and connected flags, and ends
 * in finishConnect, which calls callback slot 0 and sets the status back to stable. Connections
 * use one ConnectExecutor per category, whose callbacks report connect results, drops, reconnect
 * attempts and received commands back here. Searches run a device finder, wait about three seconds
 * and sort the results into categories. Four flags set by each request decide how connect, search
 * and selection chain together.
 */
package jp.selvedex.avsoft.android.controlapp.communication;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.selvedex.avsoft.android.b.AvDeviceFinder;
import jp.selvedex.avsoft.android.controlpoint.DiscoveredDevice;
import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.Common.DebugLog;
import jp.selvedex.avsoft.android.controlapp.common.Common.eAppStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eFlgStatus;
import jp.selvedex.avsoft.android.controlapp.common.Common.eSettingIpAddress;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.DeviceCategoryStatus;
import jp.selvedex.avsoft.android.controlapp.memory.DeviceInfo.TargetDeviceInfo;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;

/**
 * 通信.<br>
 * 本クラスのインスタンスは下記の1つしかない.<br>
 * 
 * Communication > {@link Communication#thread}
 * 
 * 本クラスはMain処理からスレッドで起動される.<br>
 * また、通信の非同期処理などの要求をハンドラで実現する.<br>
 */
class ThreadCommunication extends Thread {

    /** ログのタグ. */
    private static final String TAG = "Communication";

    /** 本クラスを保持する通信. */
    final Communication owner;

	/** ConnectExecutor群. */
	ArrayList executors = null;

	/** 接続登録済みのカテゴリ群. */
	ArrayList registeredCategories = null;

	/** 検出した機器リスト. */
	ArrayList searchResults = null;

	/** 要求された処理のカテゴリ. */
	int category = -1;

	/** IPアドレス設定値. */
	eSettingIpAddress ipMode = eSettingIpAddress.IP_ADDRESS_AUTO;

	/** 停止要求. */
	volatile boolean stopped;

	/** デバイス情報取得中のカテゴリ */
	private int descriptionCategory = -1;

	/** デバイス情報取得完了のコールバック. */
	Method downloadCallback = null;

	/** 次に割り当てる接続ID */
	private int nextIndex;

	/** 再探索許可. */
	boolean retryEnabled;

	/** 探索後の接続許可. */
	boolean reconnectEnabled;

	/** 選択機器を検出一覧へ追加する許可. */
	boolean addSelectedEnabled;

	/** 検出機器が1台なら選択する許可. */
	boolean selectLoneEnabled;

	/**
	 * 本クラスの通信ハンドラ.
	 */
	volatile HandlerCommunication handler = null;

	/**
	 * Only the owner is stored here. The lists, the ID counter, the stop flag and the handler are
	 * set in run, on the new thread, so the post methods do nothing until it has started.
	 */
	ThreadCommunication(final Communication _owner) {
	    super();

	    // owner holds the state shared with the rest of the app, such as memoryController,
	    // controlPoint, context, the callback slots, connectStatus and errorCode. This thread
	    // reads and writes those fields directly.
	    owner = _owner;
	}

	//=========================================================================================================
	// 通信の本体
	//=========================================================================================================

	
	/**
	 * 指定したカテゴリの登録情報を更新する.
	 * 
	 * @param category カテゴリ
	 * @param connected 接続あり
	 */
	private synchronized void updateRegisteredCategory(int category, boolean connected) {
		// Keeps registeredCategories free of duplicates: a category is added once on connect and
		// removed once on disconnect. Calls that would change nothing are no-ops.
		boolean isRegistered = false;

		final int numRegisteredCategories = registeredCategories.size();
		int index = -1;
		// The search stops at the first match, and index keeps that position for the removal
		// below.
		for (int i=0; (i<numRegisteredCategories) && !isRegistered; i++) {
			final Integer v = (Integer)registeredCategories.get(i);
			if (category == v.intValue()) {
				isRegistered = true;
				index = i;
			}
		}

		// 新規接続
		if (connected) {
			if (!isRegistered) { // 未登録
				// The category is boxed with Integer.valueOf and compared through intValue, so
				// entries match by number, not by object identity.
				registeredCategories.add(Integer.valueOf(category));
			}
	    }

		// 切断
	    else {
			if (isRegistered) { // 登録済み
				// index is an int, so this is removal by position. Example: with [3, 0]
				// registered, disconnecting 0 finds index 1 and removes that slot. Passing the
				// boxed Integer would pick the Object overload instead.
				registeredCategories.remove(index);
			}
		}
	}

	/**
	 * 指定したカテゴリの接続状態を設定する。
	 *
	 * @param category  カテゴリ
	 * @param connected 接続状態
	 * @param keepExecutor trueなら切断時に Executor を停止しない
	 */
    private synchronized void setCategoryConnected(int category, boolean connected, boolean keepExecutor) {
        //指定カテゴリの状態を更新
        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);
        // For a category with no status entry, only the registration update at the end runs.
        if (null != info) {
            // 新規接続
            if (connected) {
                info.connectedStatus = eFlgStatus.YES;

                // 切断
            } else {
                // keepExecutor is true when the event comes from the executor's own callbacks, so the
                // executor keeps running. disconnectAll passes false so that it is stopped.
                if (!keepExecutor) {
                    final ConnectExecutor executor = findExecutor(category);
                    if (null != executor) {
                        executor.stop();
                    }
                }

                // 接続状態
                info.connectedStatus = eFlgStatus.NO;
            }
        }

        // 登録状況の更新
        updateRegisteredCategory(category, connected);
    }
    
	/**
	 * 指定カテゴリの状態情報に含む、選択されたデバイスの情報を更新する.<br>
	 * 該当がない場合は未選択状態と設定.
	 * 
	 * @param deviceCategoryStatus 更新するカテゴリ状態.
	 */
	private void refreshTargetInfo(DeviceCategoryStatus deviceCategoryStatus) {
	    // A null status does nothing. Otherwise selectedDevice is always replaced, either by a
	    // copy of the chosen device or by null when none applies.
	    if(null != deviceCategoryStatus) {
		    TargetDeviceInfo selectedDeviceInfo = null;

		    eSettingIpAddress setting = eSettingIpAddress.IP_ADDRESS_AUTO;
		    TargetDeviceInfo manualDevice = null;
		    TargetDeviceInfo autoDevice = null;

	    	//DemoModeでなければ、通常モードで参照するデータを参照
	    	if(!owner.memoryController.demoMode) {
    			// Normal mode follows the category's IP setting. In demoMode the demo device is
    			// used as if the setting were automatic.
    			setting = deviceCategoryStatus.ipAddressSetting;
            manualDevice = deviceCategoryStatus.manualIpDevice;
            // In automatic mode the selection comes from lastMemoryDevice; when that is null, the
            // category is left with no selection.
            autoDevice = deviceCategoryStatus.lastMemoryDevice;

	    	} else {
	    		//DemoModeなら、DemoModeのデバイス情報を取得する
	    		setting = eSettingIpAddress.IP_ADDRESS_AUTO;
	    		manualDevice = null;
                autoDevice = deviceCategoryStatus.demoDevice;
	    	}

	        //設定ロジック
	        switch (setting) {
	        // Clearing autoFoundDevices makes getStatusCode answer no target (3) for this
	        // automatic category. That lasts until a search refills the list or connectTarget adds
	        // the selection to it.
	        case IP_ADDRESS_AUTO: {
	            // In automatic mode the found list is emptied so the next search rebuilds it.
	            selectedDeviceInfo = autoDevice;

	            //機器検出のデータをクリア
	            deviceCategoryStatus.autoFoundDevices.clear();
	        }
	        break;

	        case IP_ADDRESS_MANUAL: {
	        	// A manual setting without a stored manual device leaves the selection empty and
	        	// foundStatus unchanged.
	        	if(null != manualDevice) {
	        	    selectedDeviceInfo = manualDevice;

		            // A stored manual device counts as found without any search. With Wi-Fi on,
		            // getStatusCode then answers 5 or 0 for it, never 4 or 8.
		            deviceCategoryStatus.foundStatus = eFlgStatus.YES;
	        	}
	        }
	        break;

	        // Reached only for a value that is neither constant. A null ipAddressSetting throws
	        // NullPointerException at the switch instead of arriving here.
	        default: {
	            selectedDeviceInfo = null;
	        }
	        break;
	        }

            //選択デバイス
            if(null != deviceCategoryStatus.selectedDevice) {
            	deviceCategoryStatus.selectedDevice = null;
            }
            if (null != selectedDeviceInfo) {
            	deviceCategoryStatus.selectedDevice = selectedDeviceInfo.copy();
            }

	    }
	}

	/**
	 * +PU+連動用 ＤＭＲ通知.
	 */
	void notifyDmr(String description) {

		//コンテキストがまだあること
        if ((null != owner.context) && (0 == Common.appVariant)) {
            // Reached only while a context is set and Common.appVariant is 0. description may be
            // null, and the request methods pass null.
            DebugLog.debug("+PU+", "DMR Description : " + description);
            //noinspection ConstantConditions
            final Intent intent = new Intent("jp.selvedex.avsoft.android.pushcon.CHANGE_TERGET_DEVICE").
                                          setComponent(new ComponentName(owner.context.getPackageName(), "jp.selvedex.avsoft.android.pushcon.PushConService"));

            intent.putExtra("EXTRA_DESCRIPTION", description);

            // startService is called only when the package manager resolves the named service.
            // Otherwise the miss is only logged.
            final ResolveInfo info = owner.context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != info) {
                owner.context.startService(intent);

            } else {
	    		DebugLog.debug("+PU+", "Not Exist +PU+ Service");
            }
        }
	}

	/** Wifi 接続中なら、未割り当てのカテゴリに接続IDを割り当てて Executor を生成する */
	final void createExecutors() {
		// Wifi 接続中なら
		if (owner.memoryController.isManualIpEnabled()) {
			// 接続用のExecutor生成
			for (int i = 0, limit = owner.memoryController.categoryStatuses.size(); i < limit; i++) {
				// limit is read once, so the category list must not grow or shrink while executors
				// are created.
				final DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);
				// connectionId -1 marks a category without a connection ID. Each such category takes
				// nextIndex, which then advances. With three unassigned categories, the first call
				// gives them 0, 1 and 2; later calls touch only categories still at -1.
				if (-1 == info.connectionId) { // 未割り当てカテゴリのみ
					// 接続用のIDを割り当て
					info.connectionId = nextIndex;
					nextIndex++;
	
					// 同じカテゴリのExecutor削除
					for (int j = 0; j < executors.size(); j++) {
						// At most one executor per category is kept. An old one is stopped and
						// released before removal, and the scan ends at the first match.
						final ConnectExecutor existing = (ConnectExecutor)executors.get(j);
						if (existing.category == info.categoryNumber) {
							existing.stop();
							existing.release();
							// The break right after remove(j) means the indices shifted by the
							// removal are never used.
							executors.remove(j);
							break;
						}
					}
	
					// Executorの生成
					final ConnectExecutor executor = new ConnectExecutor();
					// category and connectionId mirror the status entry, and findExecutor later
					// locates this executor by category number.
					executor.category = info.categoryNumber;
					executor.connectionId = info.connectionId;
					
					// カテゴリ固有設定を保持しておく
					if(info.sndCode != null) {
						// The send suffix and receive delimiter are set only when the category
						// defines them.
						executor.suffixBytes = info.sndCode.clone();
					}
					if(info.rcvCode != null) {
						// clone gives the executor its own array, so later edits to the category's
						// codes leave this executor as it is.
						executor.delimiter = info.rcvCode.clone();
					}
					// Executors are only created here. connectTarget later gives one a callback
					// and starts its connection.
					executors.add(executor);
				}
			}
		}
	}

	/**
	 * カテゴリの機器と接続を試みる.<br>
	 * カテゴリの詳細なエラー要因は「getStatusCode」で確認可能.
	 * @param category カテゴリ　（-1指定で検出した全てのカテゴリの機器接続）
	 */
	final void startConnect(int category) {
        // errorCode is reset at the start of every request, and later steps overwrite it only on
        // failure.
        owner.connectStatus = eStatusConnect.STATUS_START_CONNECT;
        owner.errorCode = 0;
        // A category below 0 means all categories. The value stays stored, so later steps and
        // getErrorText use it.
        this.category = category;

        //+PU+に通知
        notifyDmr(null);

        // 前回結果をクリアする
        if (null != searchResults) {
            // Dropping cached results makes startSearch run a new scan instead of reusing old
            // ones.
            searchResults.clear();
            searchResults = null;
        }

        // A request for all categories always behaves as automatic IP, whatever each category is
        // set to.
        if (0 > this.category) { // 指定カテゴリ = 全てのカテゴリ
            //IP設定
            ipMode = eSettingIpAddress.IP_ADDRESS_AUTO;

            // Every category is reset before any connection starts, so no found or connected flag
            // from an earlier request survives it.
            for (int i=0, limit=owner.memoryController.categoryStatuses.size(); i<limit; i++) {
                DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);

                // フラグクリア
                info.foundStatus = eFlgStatus.UNKNOWN;
                // The flags are cleared before refreshTargetInfo, which can set foundStatus back
                // to YES for a stored manual device.
                info.connectedStatus = eFlgStatus.UNKNOWN;

                //選択機器確認
                refreshTargetInfo(info);

                //現在のモードがデモモードなら
                if(owner.memoryController.demoMode) {
                    // DemoMode振る舞い
                    info.foundStatus = eFlgStatus.YES;
                    info.connectedStatus = eFlgStatus.NO;

                    //検出一覧に追加
                    info.autoFoundDevices.clear();
                    if(info.demoDevice != null) {
                        info.autoFoundDevices.add(info.demoDevice);
                    }
                }
            }
            DebugLog.debug(TAG, "Start Connect For Search (All Category)");

        } else { // 指定カテゴリがあれば
            DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);

            // An unknown category leaves ipMode at its previous value.
            if (null != info) {
            	//IP設定
                ipMode = info.ipAddressSetting;

                // フラグクリア
                info.foundStatus = eFlgStatus.UNKNOWN;
                info.connectedStatus = eFlgStatus.UNKNOWN;

                //選択機器確認
                refreshTargetInfo(info);

                //現在のモードがデモモードなら
                if(owner.memoryController.demoMode) {
                    // DemoMode振る舞い
                    info.foundStatus = eFlgStatus.YES;
                    info.connectedStatus = eFlgStatus.YES;

                    //検出一覧に追加
                    info.autoFoundDevices.clear();
                    if(info.demoDevice!=null) {
                        info.autoFoundDevices.add(info.demoDevice);
                    }
                }

    		    // The selection logged here is the one refreshTargetInfo just set. It decides
    		    // below whether connectTarget connects at once or searches first.
    		    if (0 < Common.logLevel) {
                    if (null == info.selectedDevice) {
    				    DebugLog.debug(TAG, "Start Connect For Search (Category:" + this.category + ")");
                    } else {
                        DebugLog.debug(TAG, "Start Connect With Target (Category:" + this.category + ")");
                    }
    			}
            }
        }

        //デモモードか否かで分岐
        if(owner.memoryController.demoMode) {
            // Demo mode connects nothing: the category becomes the selected one and the request
            // finishes at once.
            owner.memoryController.selectedCategory = this.category;
            // For an all-category request this stores -1 as the selected category.
            finishConnect();

        } else {

			//現在Wifi接続されているかを確認する
			if(!owner.memoryController.isManualIpEnabled()) {
				// The flags reset above stay as they are. getStatusCode answers 1 while Wi-Fi is
				// off, before it looks at them.
				DebugLog.error(TAG, "Wifi Error!!");
				// Without WiFi the request ends with errorCode 1 and no executor is touched.
				owner.errorCode = 1;
				finishConnect();
			} else {

		        //コネクションの生成
		        createExecutors();

                // 全機器と切断
                disconnectAll();

                // 設定時のIP 振る舞い
                switch (ipMode) {
                // A manual IP setting allows only one direct attempt at the selected device: no
                // search fallback, no connect after search, no adding the device to the found list
                // and no picking a lone found device. The automatic setting allows each of these.
                case IP_ADDRESS_MANUAL:
                    //手動設定 振る舞い
                    retryEnabled = false;
                    reconnectEnabled = false;
                    addSelectedEnabled = false;
                    selectLoneEnabled = false;
                break;

                default:
                    //自動設定 振る舞い
                    retryEnabled = true;
                    // Example, automatic: a stored selection is connected at once, and if that
                    // fails, one search runs and connects again when the device reappears. Without
                    // a selection, one search runs, and a lone found device is selected and
                    // connected.
                    reconnectEnabled = true;
                    addSelectedEnabled = true;
                    selectLoneEnabled = true;
                break;
                }

                // This either connects to the selected device or, with retryEnabled, searches
                // first.
                connectTarget();
            }
        }
	}

	/**
	 * カテゴリの機器を探索する.
	 *
	 * @param category カテゴリ　（-1指定で全てのカテゴリ）
	 */
	void searchCategory(int category) {
        // The status is set before the demo branch, so a demo search reports STATUS_SEARCH until
        // finishConnect sets it back to stable.
        owner.connectStatus = eStatusConnect.STATUS_SEARCH;
        owner.errorCode = 0;
        this.category = category;

        //+PU+に通知
        notifyDmr(null);

        // Demo mode only waits about 2 s (20 × 100 ms), checking the stop flag at each step, then
        // reports finished. A stop returns without finishConnect.
        if(owner.memoryController.demoMode) {
            // DemoMode振る舞い: 探索時間待ち
            for (int i=0; 20 >i; i++) {
                if (stopped) {
                    return;
                }
                // An interrupted sleep is ignored; only the stop flag can end the wait early.
                try { Thread.sleep(100); } catch (Exception e) { }
            }
            finishConnect();
            return;
        }

        // 前回結果をクリアする
        if (null != searchResults) {
            searchResults.clear();
            searchResults = null;
        }

        // An unknown category leaves ipMode unchanged and clears no flags.
        if (0 <= this.category) {
            DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);

            if (null != info) {
            	//IP設定
                ipMode = info.ipAddressSetting;

                // フラグクリア
                info.foundStatus = eFlgStatus.UNKNOWN;
                info.connectedStatus = eFlgStatus.UNKNOWN;

                //選択機器確認
                refreshTargetInfo(info);
            }
        } else {
            // A search over all categories always uses the automatic behaviour, as startConnect
            // does.
            ipMode = eSettingIpAddress.IP_ADDRESS_AUTO;
            for (int i=0, limit=owner.memoryController.categoryStatuses.size(); i<limit; i++) {
                DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);

                // フラグクリア
                info.foundStatus = eFlgStatus.UNKNOWN;
                info.connectedStatus = eFlgStatus.UNKNOWN;

                //選択機器確認
                refreshTargetInfo(info);
            }
        }

		//現在Wifi接続されているかを確認する
		if(!owner.memoryController.isManualIpEnabled()) {
			DebugLog.error(TAG, "Wifi Error!!");
			owner.errorCode = 1;
			finishConnect();
		} else {
			// Executors are created although a search connects nothing by itself. A connect that
			// follows the search then finds one for its category.
			createExecutors();

			// 全機器と切断
			disconnectAll();

            // A search never falls back to another search and never selects a lone found device.
            // In automatic mode it may still connect once afterwards if the selected device was
            // found.
            this.retryEnabled = false;
            this.selectLoneEnabled = false;

            // 設定時のIP 振る舞い
            switch (ipMode) {
            // In manual mode a search only refreshes the found lists, the manual device and a
            // manual selection whose IP matches; it never connects.
            case IP_ADDRESS_MANUAL:
            	//手動設定 振る舞い
                this.reconnectEnabled = false;
    	        this.addSelectedEnabled = false;
            break;
            default:
            	//自動設定 振る舞い
                this.reconnectEnabled = true;
                // addSelectedEnabled is false in both modes. A search never appends the selected
                // device to the found list, so that list holds only discovered devices.
                this.addSelectedEnabled = false;
            break;
            }

            // This waits about 3 s for discovery, then processSearchResults decides whether to
            // connect.
            startSearch();
		}
	}

	/**
	 * カテゴリの機器に接続する.
	 *
	 * @param category カテゴリ
	 */
	void connectCategory(int category) {
        owner.connectStatus = eStatusConnect.STATUS_CONNECT;
        owner.errorCode = 0;
        this.category = category;
        
        //+PU+に通知
        notifyDmr(null);

        // A negative or unknown category cannot be connected directly and finishes at once.
        if (0 <= this.category) {
	        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);
	        if(null == info) {
                // An unknown category ends here with errorCode still 0.
                finishConnect();
	        } else {
		    	if(owner.memoryController.demoMode) {
                    // DemoMode振る舞い
			        info.connectedStatus = eFlgStatus.YES;
			        // A demo connect waits about 0.5 s (5 × 100 ms). A stop returns without
			        // finishConnect.
			        owner.memoryController.selectedCategory = this.category;
			        //接続時間待ち
			        for (int i=0; 5 >i; i++) {
			            if (stopped) {
			                return;
			            }
			            try { Thread.sleep(100); } catch (Exception e) { }
			        }

                    finishConnect();

		    	} else {
			        // ipMode is updated only on this normal path; demo mode keeps the previous
			        // value.
			        ipMode = info.ipAddressSetting;
			
			        // foundStatus YES marks the target as present. The connect outcome later sets
			        // connectedStatus through setCategoryConnected.
			        info.foundStatus = eFlgStatus.YES;
			        info.connectedStatus = eFlgStatus.UNKNOWN;
			
					//現在Wifi接続されているかを確認する
					if(!owner.memoryController.isManualIpEnabled()) {
						DebugLog.error(TAG, "Wifi Error!!");
						owner.errorCode = 1;
						finishConnect();
					} else {
						createExecutors();
				
				        // 全機器と切断
				        disconnectAll();

                        // A direct connect makes one attempt only, with no search fallback and no
                        // connect after search.
                        this.retryEnabled = false;
                        this.reconnectEnabled = false;
                        this.selectLoneEnabled = false;
				
                        // 設定時のIP 振る舞い
                        switch (ipMode) {
                        // In manual mode only the stored selection is tried, and the found list
                        // stays as it is.
                        case IP_ADDRESS_MANUAL:
                        	//手動設定 振る舞い
                            this.addSelectedEnabled = false;
                        break;
                        // In automatic mode the selection is appended to the found list if it is
                        // missing, so getStatusCode sees a target for this category instead of
                        // answering 3.
                        default:
    	                	//自動設定 振る舞い
                            this.addSelectedEnabled = true;
                        break;
                        }

                        // Without a selected device, connectTarget ends the request at once with
                        // errorCode 105, because retryEnabled was just cleared.
                        connectTarget();
					}
	            }
	        }
        } else {
            // A negative category ends the request with errorCode still 0 and no flags changed.
            finishConnect();
        }
	}

	/**
	 * コマンド送信.
	 *
	 * @param command コマンド
	 */
	void sendCommand(String command) {
        // Commands are only logged, never sent, when no category is set, in demo mode, while the
        // app is neither foreground nor active, or while needsRefresh is set.
        if (0 > category) {
            // category is the field left by the last request, not an argument. After an
            // all-category search that found devices in two or more categories it stays negative,
            // and commands are refused.
            DebugLog.debug(TAG, "Don't SendCmd : Not Detect Target <<< " + command + ">>>");

        } else if(owner.memoryController.demoMode) {
            DebugLog.debug(TAG, "Don't SendCmd : DemoMode <<< (Category:" + category + ") " + command + ">>>");

        } else if ((eAppStatus.APL_STATUS_FOREGROUND != owner.memoryController.appStatus) && 
        		(eAppStatus.APL_STATUS_ACTIVE != owner.memoryController.appStatus)) {
        	DebugLog.debug(TAG, "Don't SendCmd : Device not Active <<< (Category:" + category + ") " + command + ">>>");

        } else if(owner.memoryController.needsRefresh) {
            DebugLog.debug(TAG, "Don't SendCmd :  Before HTML Load <<< (Category:" + category + ") " + command + ">>>");

        } else {
            boolean isSndError = true;
			final ConnectExecutor targetExecutor = findExecutor(category);
			if (null != targetExecutor) {
				// Sending happens only with status 0 or 5. A missing executor or any other status
				// counts as a send error.
				final int status = getStatusCode(category);

				// SUCCESS または CONNECT ERROR のときだけ送信する
				if (0 == status || 5 == status) {
		            // Status 5 means the target was found but connectedStatus is NO, as after a
		            // dropped connection or disconnectAll, so a send is still tried then.
		            DebugLog.debug(TAG, "<<<Snd(Category:" + category + ")>>>" + command);

					// send is called synchronously on this thread, so later queued requests wait
					// until it returns.
					final int result = targetExecutor.send(command);
					// A send result of 0 is success and 1 returns without an error. Any other
					// value is an error.
					switch(result) {
					case 0:
						isSndError = false;
						break;
					case 1:
						return; // エラーにしない
					default:
						isSndError = true;
						break;
					}
				}
			}

            // 送信エラーを上げる
	        if (isSndError) {
	            DebugLog.error(TAG, "Send Command Error");
	            // errorCode is set even when no failure callback follows.
	            owner.errorCode = 115;

                // Slot 1 is called only while no start, search or connect request is in progress.
                if (eStatusConnect.STATUS_STABILITY == owner.connectStatus) {
                    notifyFailed();
                }
	        }
        }
	}

	/**
	 * 接続中カテゴリの Executor にフィルタコマンドを登録する.
	 *
	 * @param list コマンド一覧
	 */
	void registerFilterCommands(StringArrayList list) {
        // This applies to the current category's executor only. If there is none, the list is
        // discarded.
        if (0 > category) {
            DebugLog.debug(TAG, "Not Detect Regist Filter Command Target!!");

        } else {
			final ConnectExecutor targetExecutor = findExecutor(category);
			if (null != targetExecutor) {
				targetExecutor.setAllowedPrefixes(list.items);
			}
        }
	}

	/**
	 * WiFi 状態の変化を処理する.
	 *
	 * @param enable WiFi 接続ならtrue
	 * @param reconnect trueなら接続を開始し直す
	 */
	void changeWifiState(boolean enable, boolean reconnect) {
		// 全機器と切断
		disconnectAll();

		// setDemoMode runs only after disconnectAll, so the disconnect follows the previous demo
		// state. If demo mode was on, no executor is stopped and no flag changes.
		owner.memoryController.setDemoMode(enable);

		// true restarts a connect for the last selected category, which also notifies the service.
		// false only notifies the service and reports finished through slot 0.
		if (reconnect) {
			// selectedCategory may be -1, which makes startConnect reset and search all
			// categories.
			startConnect(owner.memoryController.selectedCategory);
		} else {
			notifyDmr(null);
			// This path never calls finishConnect, so connectStatus keeps whatever value it had.
			notifyFinished();
		}
	}

	/**
	 * 通信スレッドの終了処理.<br>
	 * 全ての Executor を開放し、ルーパーを停止する.
	 */
	void finishThread() {
        // The service is told to finish first, while the context is still set.
        if ((null != owner.context) && (0 == Common.appVariant)) {
            DebugLog.debug("+PU+", "Finish Service");
            //noinspection ConstantConditions
            final Intent intent = new Intent("jp.selvedex.avsoft.android.pushcon.FINISH_SERVICE").
                                          setComponent(new ComponentName(owner.context.getPackageName(), "jp.selvedex.avsoft.android.pushcon.PushConService"));
            // The same resolve-then-start check as notifyDmr, here with the finish action.
            final ResolveInfo info = owner.context.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != info) {
				owner.context.startService(intent);
            } else {
	    		DebugLog.debug("+PU+", "Not Exist +PU+ Service");
            }
        }

    	//Executorを停止し開放
    	for(int i = 0; i<executors.size(); i++) {
    		// Every executor is stopped and released before the list is dropped.
    		final ConnectExecutor executor = (ConnectExecutor)executors.get(i);
	        executor.stop();
    		executor.release();
    	}

    	// Once these lists are null, findExecutor, createExecutors and disconnectAll can no longer
    	// run. The null-handler checks in handleMessage and in the post methods keep later
    	// requests from reaching them.
    	executors.clear();
    	executors = null;
    	registeredCategories.clear();
    	registeredCategories = null;

    	//未処理の機器検出は破棄
    	searchResults = null;

    	// From here on the shared objects are cleared. handleMessage relies on the stop flag and
    	// the cleared handler so that no other request runs afterwards.
    	owner.memoryController = null;

    	// A finder exists only if a search created one during this thread's life.
    	if(null != owner.controlPoint) {
            owner.controlPoint.stop();
    		owner.controlPoint = null;
    	}

    	// The context is cleared only now, after the service request above, which needs it.
    	owner.context = null;

    	// The handler is cleared before the looper quits. Quitting the looper makes run() return
    	// and ends the thread.
    	handler = null;
    	// owner.thread is cleared together with the handler.
    	owner.thread = null;

    	// Clearing the singleton lets getInstance create a new instance and thread on its next
    	// call.
    	Communication.instance = null;

	    // Release goes through getInstance because owner.memoryController was already cleared
	    // above.
	    MemoryController.getInstance().release();

    	//ルーパー停止
    	Looper.myLooper().quit();
	}

	/**
	 * 機器からデバイス情報を取得する.
     * @param category カテゴリ
	 */
	private void fetchDescription(int category) {
        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);
        // A download starts only when the category has a selected device.
        if (null != info) {
            if (null != info.selectedDevice) {
                // Records which category the download belongs to, because the completion callback
                // reads it to store the result.
                descriptionCategory = category;

                // 前のやつあったら削除
                owner.downloadDescription.cancel();

                // Any exception while setting up or starting is handled as a completion with no
                // device info.
                try {
                    //コールバックを設定
                    downloadCallback = getClass().getMethod("CallbackDownLoadDescription_FromOtherClass", TargetDeviceInfo.class);
                    downloadCallback.setAccessible(true);
                    // The callback is in place before startDownLoad is called, so the download can
                    // report through it from the start.
                    owner.downloadDescription.setCallback(ThreadCommunication.this, downloadCallback);

                    // 通信開始
                    owner.downloadDescription.startDownLoad(info.selectedDevice.ipAddress, info.deviceDescriptions);

                } catch (Exception e) {
                    downloadCallback = null;
                    // This runs the normal completion path. downloadCallback is null, so nothing
                    // is unregistered, and the null info changes nothing.
                    CallbackDownLoadDescription_FromOtherClass(null);
                }
            }
        }
	}

	/**
	 * 通信の完了を通知する.
	 */
	final void notifyFinished() {
        // Slot 0 is called with no arguments. Exceptions from the callback are swallowed so the
        // thread keeps running.
        final Object target = owner.callbackTargets[0];
        final Method method = owner.callbackMethods[0];
        if ((null != target) && (null != method)) {
            try {
                // Method.invoke wraps an exception thrown by the callback in
                // InvocationTargetException, and the empty catch drops it together with access
                // errors.
                method.invoke(target);
            } catch (Exception e) {
            }
        }
	}

	/**
	 * 通信のエラーを通知する.
	 */
	final void notifyFailed() {
        // Slot 1 follows the same rules as notifyFinished.
        final Object target = owner.callbackTargets[1];
        final Method method = owner.callbackMethods[1];
        if ((null != target) && (null != method)) {
            try {
                method.invoke(target);
            } catch (Exception e) {
            }
        }
	}

	/**
	 * コネクションオブジェクトの検索.<br>
	 * カテゴリの0未満の場合、nullのまま返す.<br>
	 * 
	 * @param category カテゴリ
	 * @return コネクションオブジェクト/null
	 */
	final ConnectExecutor findExecutor(int category) {
	    ConnectExecutor result = null;

	    // Returns the first executor with this category. A negative category returns null without
	    // reading executors.
	    if (0 <= category) {
		    // executors must not be null, which holds from run until finishThread; limit is read
		    // once.
		    for (int i=0, limit=executors.size(); i<limit; i++) {
		    	final ConnectExecutor executor = (ConnectExecutor)executors.get(i);

		        if (executor.category == category) {
		            result = executor;
		            break;
		        }
		    }
	    }

	    return result;
	}
	
	/**
	 * 検出結果を取得して、各カテゴリの検出一覧と選択機器を更新する.<br>
	 * ※ 全カテゴリ通して処理する.
	 */
	private void processSearchResults() {

        // -1 is the "no category fixed" marker for the auto-search step below.
        final int noCategory = -1;

		// Results are fetched once and kept until finishConnect or a new request clears them, so a
		// reused list skips the finder. Without a finder the result is an empty list.
		if (null == searchResults) {
			if (null != owner.controlPoint) {
			    // The finder's devices are copied into a new ArrayList that this thread keeps for
			    // the rest of the request.
			    searchResults = new ArrayList(owner.controlPoint.searchDevices());
			    
			} else {
			    searchResults = new ArrayList();
			}
		}
		
		// If nothing was found, every category is marked not found.
		final boolean isDiscoverd = (0 != searchResults.size()) ? true : false;

	    // 検出一覧をクリア
	    // ※ 検出が無ければ未発見にしておく.
        for (int i=0, limit=owner.memoryController.categoryStatuses.size(); i<limit; i++) {
            final DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);

            // Found lists are rebuilt from scratch on every call, including when cached results
            // are reused.
            info.autoFoundDevices.clear();
            
            if (!isDiscoverd) {
                // Every category is marked not found here only when nothing at all was found.
                // Otherwise foundStatus is decided per category further down.
                info.foundStatus = eFlgStatus.NO;
            }
        }

		if (isDiscoverd) {
		    // 機器検出
            for (int i=0; i<searchResults.size(); i++) {

                DiscoveredDevice discoveredDevice = (DiscoveredDevice)searchResults.get(i);

                // カテゴリの従属対象を確認
                for (int j=0, limit=owner.memoryController.categoryStatuses.size(); j<limit; j++) {
                    DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(j);

                    // 機器の所属を確認
                    String categoryId = null;
                    // The category ID is the two characters at index 16 and 17 of serial, read
                    // only from codes longer than 18 characters. A 20-character code yields its
                    // 17th and 18th characters, which are compared case-insensitively with each
                    // entry of categoryIds.
                    if ((null != discoveredDevice.serial) && (18 < discoveredDevice.serial.length())) {
                        categoryId = discoveredDevice.serial.substring(16, 18);
                    }

                    boolean checkResult = false;
                    // A device with a null or too-short serial has no category ID and joins no
                    // category.
                    if (null != categoryId) {
                        for (int k=0; k<info.categoryIds.size(); k++) {
                            // A category may list several IDs, and the first match is enough.
                            if (categoryId.equalsIgnoreCase((String)info.categoryIds.get(k))) {
                                checkResult = true;
                                break;
                            }
                        }
                    }
                    
                    // 機器登録
                    if (checkResult) {
                        // A device is added to every category whose IDs match. Missing strings
                        // become empty so the MAC and IP comparisons below never see null.
                        TargetDeviceInfo deviceInfo = new TargetDeviceInfo();

                        //ModelName
                        if (null != discoveredDevice.modelName) {
                            deviceInfo.modelName = new String(discoveredDevice.modelName);
                        } else {
                            deviceInfo.modelName = "";
                        }

                        //MacAddr
                        if (null != discoveredDevice.macAddress) {
                            deviceInfo.macAddress = new String(discoveredDevice.macAddress);
                        } else {
                            deviceInfo.macAddress = "";
                        }

                        //IPAddr
                        if (null != discoveredDevice.ipAddress) {
                            deviceInfo.ipAddress = new String(discoveredDevice.ipAddress);
                        } else {
                            deviceInfo.ipAddress = "";
                        }

                        //FriendlyName
                        if (null != discoveredDevice.friendlyName) {
                            deviceInfo.friendlyName = new String(discoveredDevice.friendlyName);
                        } else {
                            deviceInfo.friendlyName = "";
                        }

                        //deviceId
                        deviceInfo.deviceId = new String(categoryId);

                        //機器のポート番号
                        deviceInfo.portNumber = discoveredDevice.portNumber;

                        //サービスバージョン
                        deviceInfo.serviceVersion = 1;

                        //デバイスタイプ
                        deviceInfo.deviceType = new String("PIONEER");

                        // 同じMacAddrが存在するか確認
                        if (0 != info.autoFoundDevices.size()) {
                            // An entry with the same MAC, ignoring case, is replaced, which moves
                            // the device to the end of the list.
                            for(int k=0; k<info.autoFoundDevices.size(); k++) {
                                final TargetDeviceInfo registeredInfo = (TargetDeviceInfo)info.autoFoundDevices.get(k);

                                if (deviceInfo.macAddress.equalsIgnoreCase(registeredInfo.macAddress)) { // 同一機器だったら
                                    // Example: with entries A and B and a new report of A, the old
                                    // A is removed and the new one appended, giving B then A.
                                    info.autoFoundDevices.remove(k); // 入れ替えを行う
                                    break;
                                }
                            }
                        }
                        
                        info.autoFoundDevices.add(deviceInfo); // 確定（新規、入れ替え共通）

                        // 手動設定と同じIPなら入れ替える
		                if(null != info.manualIpDevice) {
			                // The IP must match exactly (compareTo returns 0). The manual device
			                // then takes the discovered data, and so does the selection when the
			                // category is set to manual.
			                if(0 == deviceInfo.ipAddress.compareTo(info.manualIpDevice.ipAddress)) {
				                //古い方を削除
		                    	info.manualIpDevice = null;
		                    	info.manualIpDevice = deviceInfo.copy();

				                //選択機器のIPアドレス設定なら、選択機器を入れ替える
				                if (null != info.selectedDevice
		                            && (eSettingIpAddress.IP_ADDRESS_MANUAL == info.ipAddressSetting)) {
                            	    info.selectedDevice = null;
               					    info.selectedDevice = deviceInfo.copy();
				                }
			                }
		                }
                    } // 機器登録
                } // カテゴリベース検索
            } // 機器検出

            // 接続先検出
            for (int i=0; i<owner.memoryController.categoryStatuses.size(); i++) {
                DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);

                boolean matched = false;
                // Only automatic categories with a selection can be marked found here. All others
                // get foundStatus NO, though a lone device may still be picked below.
                if ((null != info.selectedDevice)
                    && (eSettingIpAddress.IP_ADDRESS_AUTO == info.ipAddressSetting)) { // 自動設定時のみ
                    for (int j=0; j<info.autoFoundDevices.size(); j++) {
                        TargetDeviceInfo registeredInfo = (TargetDeviceInfo)info.autoFoundDevices.get(j);

                        // Matching goes by MAC, so a selected device whose IP changed is still
                        // found. The copy of the found entry then gives the selection the newly
                        // discovered IP and port that connectTarget connects to.
                        if (info.selectedDevice.macAddress.equalsIgnoreCase(registeredInfo.macAddress)) {
                            matched = true;
                            //検出した情報で更新
                            info.selectedDevice = null;
                            info.selectedDevice = registeredInfo.copy();

                            break;
                        }
                    }
                }

                if (matched) {
                    info.foundStatus = eFlgStatus.YES;
                } else {
                    info.foundStatus = eFlgStatus.NO;
                }
            }

            //全機器検出時のカテゴリを確定させる
            if(0>category) {
            	// When all categories were searched, a category is fixed only if exactly one
            	// category found devices. If two or more found devices, this.category stays
            	// negative.
            	int categoryForAutoSearch = noCategory;
                // Example: if only category 2 found devices, categoryForAutoSearch becomes 2. If
                // categories 0 and 2 both did, it is set back to -1 at the second one and the loop
                // ends.
                for (int j=0; j<owner.memoryController.categoryStatuses.size(); j++) {
                    DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(j);

                    if(0<info.autoFoundDevices.size()) {
                    	if(categoryForAutoSearch < 0) {
                    		categoryForAutoSearch = info.categoryNumber;
                    	} else {
                    		// 複数カテゴリで検出されたら確定しない
                    		categoryForAutoSearch = noCategory;
                    		break;
                    	}
                    }
                }
                // A fixed category also becomes this.category, so the error check and the
                // lone-device pick below work on it.
                if(0 <= categoryForAutoSearch) {
	            	this.category = categoryForAutoSearch;
            		// selectedCategory follows the fixed category, so a later Wi-Fi reconnect
            		// restarts with it.
            		owner.memoryController.selectedCategory = this.category;
                    DebugLog.debug(TAG, "Fix Category in Auto Search!!");
            	}
            }

            // errorCode is 103 when the automatic selection is missing from the results. It is 104
            // when there is no automatic selection or the category is unknown. A found selection
            // leaves errorCode unchanged.
            DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);
            if(info != null) {
                if((null != info.selectedDevice) 
                    && (eSettingIpAddress.IP_ADDRESS_AUTO == info.ipAddressSetting)) {
                    if (eFlgStatus.NO == info.foundStatus) {
                        // Example: an automatic category whose stored selection's MAC was not
                        // among the results gets 103. An errorCode set in this block is kept even
                        // if a lone device is then picked and connected below.
                        owner.errorCode = 103;
                    }
                } else {
                    owner.errorCode = 104;
                }
            }else {
                owner.errorCode = 104;
            }

		} else { // not found device
			DebugLog.error(TAG, "Discoverd Device is None!!");
			// errorCode 102 means nothing was discovered at all.
			owner.errorCode = 102;
		}

		// needTryReconnect records whether connectTarget took the request over. If it did, that
		// path ends the request instead of the code below.
		boolean needTryReconnect = false;

        // The status is looked up again because this.category may have just been fixed by the
        // auto-search step.
        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);
        if(info != null) {
            //未選択でデバイスが一つ検出されていれば、その情報を選択に持っていく。
            if(this.selectLoneEnabled && (null == info.selectedDevice)
                && (1 == info.autoFoundDevices.size())) {
                // This applies only with selectLoneEnabled: a category with no selection and exactly one
                // found device selects that device.
                info.selectedDevice = ((TargetDeviceInfo)info.autoFoundDevices.get(0)).copy();
                info.foundStatus = eFlgStatus.YES;
				DebugLog.debug(TAG, "Already executed search");
            }

            if (this.reconnectEnabled
                && (eFlgStatus.YES == info.foundStatus)) {
                needTryReconnect = true;

                // Cleared first so this step connects at most once per request, even if a failed
                // connect starts another search.
                this.reconnectEnabled = false;
                // From here the request continues in connectTarget and its connect-result
                // callback.
                connectTarget();
            }
        }
        // Without a connect attempt the request ends here, with every device disconnected.
        if (!needTryReconnect) {
            disconnectAll();

            finishConnect();
        }
	}

	/**
	 * 通信ステータスの取得.
     * @param category カテゴリ
     *
	 * @return ステータス
	 */
	final int getStatusCode(int category) {
	    // Return codes match the names logged in finishConnect. Codes 6 and 7 are never returned
	    // here.
	    if (owner.memoryController.demoMode) {
	    	//カテゴリに対応したDemoData有無を確認する
	        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);

	        if(null != info) {
	            // Demo mode depends only on the demo device, and WiFi is not checked.
	            if(null != info.demoDevice) {
					return 0; // SUCCESS
	            } else {
	                return 3; // NON ANY TARGET ERROR
	            }
	        }else {
	            return 2; // TARGET UNDESIDED
	        }
	
	    } else {
	
			//現在Wifi接続されているかを確認する
			if(!owner.memoryController.isManualIpEnabled()) {
				// In normal mode the Wi-Fi check comes first, so code 1 hides every other state.
				return 1; // WIFI ERROR
			}
		
		    //現在のIP設定状況で変化する
		    DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);
	
	        if(null != info) {
		        // isNoTarget starts true, so a setting that matches neither case also counts as no
		        // target.
		        boolean isNoTarget = true;
		        switch (info.ipAddressSetting) {
		        // An automatic category has a target once anything was found, and a manual one
		        // once a manual device is stored. Which device it is does not matter here.
		        case IP_ADDRESS_AUTO:
		        	//自動検出済み
		            if (0 < info.autoFoundDevices.size()) {
		            	isNoTarget = false;
		            }
		            break;
		        case IP_ADDRESS_MANUAL:
		    	    if (null != info.manualIpDevice) {
		            	isNoTarget = false;
		    	    }
		    	    break;
		        default:
		            break;
		        }
		
		        // The order of checks matters: foundStatus NO (4) wins over connectedStatus NO (5).
		        // Code 8 comes only when both flags are still UNKNOWN, as right after a request
		        // clears them.
		        if (isNoTarget) {
		            return 3; // NON ANY TARGET ERROR
		
		        } else {
		        	//取得ステータス判定
		            if (eFlgStatus.NO == info.foundStatus) {
		                // Example: after a search that found devices but not the selected one,
		                // foundStatus is NO, so the answer is 4 whatever connectedStatus holds.
		                return 4; // NON LAST TARGET
		
		            } else if (eFlgStatus.NO == info.connectedStatus) {
		                return 5; // CONNECT ERROR
		
		            } else if (eFlgStatus.UNKNOWN == info.foundStatus && eFlgStatus.UNKNOWN == info.connectedStatus) {
		                return 8; // NO TRY ERROR
		
		            } else {
		                // Any other mix, such as found UNKNOWN with connected YES, is reported as
		                // success.
		                return 0; // SUCCESS
		            }
		
		        }
	
	        } else {
		        return 2; // TARGET UNDESIDED
	        }
	    }
	}

	/**
	 * 機器に接続する.<br>
	 * 選択されているデバイスが存在しない場合は、探索を行う.
	 */
	final void connectTarget() {
		//現在Wifi接続されているかを確認する
		if(!owner.memoryController.isManualIpEnabled()) {
			DebugLog.error(TAG, "Wifi Error!!");
			// This path uses errorCode 100, while the request methods use 1 for the same WiFi
			// check.
			owner.errorCode = 100;
			finishConnect();
			return;
		}

        // this.category may be negative, as after an all-category start that fixed no category.
        // Then no status is found and the search branch below runs.
        DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.category);
        if ((null != info) && (null != info.selectedDevice)) {
            // With addSelectedEnabled in automatic mode, the selected device is appended to the
            // found list when no entry has its MAC, so the category counts as having a target.
            if (this.addSelectedEnabled
                && (eSettingIpAddress.IP_ADDRESS_AUTO == info.ipAddressSetting)) {
                // 選択機器が検出一覧になければ追加する
                int index = -1;
                for (int i=0, limit=info.autoFoundDevices.size(); i<limit; i++) {
                    // Found entries are matched by MAC ignoring case, as in processSearchResults.
                    final TargetDeviceInfo foundDevice = (TargetDeviceInfo)info.autoFoundDevices.get(i);
                    if (foundDevice.macAddress.equalsIgnoreCase(info.selectedDevice.macAddress)) {
                        index = i;
                        break;
                    }
                }

                if (0 > index) {
                    final TargetDeviceInfo selectedDeviceInfo = info.selectedDevice.copy();
                    // The appended entry lets getStatusCode see a target for the category even
                    // before any search.
                    info.autoFoundDevices.add(selectedDeviceInfo);
                }
            }

            // Executor存在確認
            ConnectExecutor executor = findExecutor(category);
            if (null != executor) {
                // Slot 0 first receives the connect result and is rebound to the connection-state
                // callback after success. A failed method lookup is reported as a failed connect
                // at once.
                try {
                    // コネクションを開始
                    executor.setCallback(
                        ThreadCommunication.this
                        , getClass().getMethod("CallbackConnectAction_FromOtherClass", int.class, boolean.class)
                        , 0);
                    // The connection goes to the selection's IP and port, which a search refreshes
                    // when the same MAC is found again.
                    executor.connectTo(info.selectedDevice.ipAddress, info.selectedDevice.portNumber);

                } catch (Exception e) {
                    // The direct call runs the same failure handling as a reported failure. With
                    // retryEnabled it searches once; otherwise errorCode 110 ends the request.
                    CallbackConnectAction_FromOtherClass(category, false);
                }
            }

        } else {
            // Without a selection, a search runs once if allowed. Otherwise the request fails with
            // errorCode 105.
            if (this.retryEnabled) {
                // retryEnabled is cleared before the search, so a connect that fails after it ends
                // with errorCode 110 instead of searching again.
                this.retryEnabled = false;
                startSearch();

            } else { // it's error
                owner.errorCode = 105;
                finishConnect();
            }
        }
	}

	/**
	 * 全機器と切断する.
	 */
	final void disconnectAll() {
	    DebugLog.debug(TAG, "Disconnect");

	    // In demo mode neither executors, registrations nor flags change.
	    if (owner.memoryController.demoMode) {
	    	//DemoModeでは切断処理しない
	    } else {
    		// 切断で登録が外れるため、複製した一覧で回す
    		final ArrayList categories = new ArrayList(registeredCategories);
    		for (int i=0, limit=categories.size(); i<limit; i++) {
    			final Integer value = (Integer)categories.get(i);
    			// This local category shadows the field, so the loop leaves this.category
    			// unchanged.
    			final int category = value.intValue();
    			// Passing false for keepExecutor makes each executor stop.
    			this.setCategoryConnected(category, false, false);
    		}

    		for (int i=0, limit=owner.memoryController.categoryStatuses.size(); i<limit; i++) {
    			DeviceCategoryStatus info = owner.memoryController.categoryStatuses.get(i);

    			// Every category is marked disconnected, including ones never registered.
    			info.connectedStatus = eFlgStatus.NO;
    		}
	    }
	    
	}

	/**
	 * 通信の終了処理.<br>
	 * 探索結果を削除し、完了を通知する.
	 */
	final void finishConnect() {
        if (0 < Common.logLevel) { 
            // 通信ネットワークステータス
            String statusText = "";
            // The status is computed only for the log, and only when logLevel is above 0.
            switch (owner.getStatusCode(this.category)) {
                case 0:
                    statusText = "SUCCESS";
                    break;
                case 1:
                    statusText = "WIFI ERROR";
                    break;
                case 2:
                    statusText = "TARGET UNDESIDED";
                    break;
                case 3:
                    statusText =  "NON ANY TARGET ERROR";
                    break;
                case 4:
                    statusText = "NON LAST TARGET";
                    break;
                case 5:
                    statusText = "CONNECT ERROR";
                    break;
                case 6:
                    statusText = "GET DESCRIPTION ERROR";
                    break;
                case 7:
                    statusText = "GET INFO ERROR";
                    break;
                case 8:
                    statusText = "NO TRY ERROR";
                    break;
                default:
                    statusText = "UNKNOWN ERROR";
                    break;
            }

    	    DebugLog.debug(TAG, "Communication Network Status : " + statusText);
        }

	    // 前回結果をクリアする
		if (null != searchResults) {
		    // Cleared so the next startSearch scans again instead of reusing these results.
		    searchResults.clear();
		    searchResults = null;
		}

	    // The finished callback runs before the status returns to STATUS_STABILITY, so it still
	    // sees the request's status.
	    notifyFinished();

	    // The status becomes stable only after the callback returns. sendCommand checks for that
	    // state before calling the failure callback.
	    owner.connectStatus = eStatusConnect.STATUS_STABILITY;
	}

	/**
	 * 対象機器を探索する.<br>
	 * 探索済みの結果があればそれを再利用する.
	 */
	final void startSearch() {
		//現在Wifi接続されているかを確認する
		if(!owner.memoryController.isManualIpEnabled()) {
			DebugLog.error(TAG, "Wifi Error!!");
			owner.errorCode = 100;
			finishConnect();
			return;
		}

	    // Cached results are reused without a new scan. They last only within one request, because
	    // finishConnect and every request clear them.
	    if (null == searchResults) {
		    if (null != owner.controlPoint) {
	            // A previous finder is stopped before a new one replaces it.
	            owner.controlPoint.stop();
		    }
		    // Each fresh scan uses a new finder. owner.controlPoint keeps it after the scan so
		    // processSearchResults can read its devices.
		    owner.controlPoint = new AvDeviceFinder();
	
		    // 開始して探索
	        if (owner.controlPoint.start()) {
	            // Results are read only after the wait below.
	            owner.controlPoint.startSearch();
	
	        } else { // it's error
	            // Cleared so that processSearchResults and finishThread see no finder.
	            owner.controlPoint = null;
	
	            DebugLog.error(TAG, "Fail start PioCtrlPoint.");
	            // errorCode 101 marks a finder that failed to start.
	            owner.errorCode = 101;
	            finishConnect();
	            return;
	        }
	
	        // 探索時間待ち
	        for (int i=0; 30>i; i++) {
	            // The wait is about 3 s in 100 ms steps. A stop request ends it within one step,
	            // without processing results or calling finishConnect.
	            if (stopped) {
	                return;
	            }
	            try { Thread.sleep(100); } catch (Exception e) { }
	        }

            processSearchResults();

	    } else {
	        // 検出結果を再利用
	        DebugLog.debug(TAG, "Already executed search");

		    // processSearchResults rebuilds the found lists from the kept results without a new
		    // scan.
		    processSearchResults();
	    }
	}
	
	/**
	 * 所属するDriverから、接続状態通知を受け取る.
	 * 
	 * @param category カテゴリ
     * @param status   接続状態
	 */
	public void CallBackConnectState_FromOtherClass(int category, boolean status) {
		// Negative categories are ignored.
		if (0 <= category) {
            if (!status) { // is_Connected == false
                DebugLog.error(TAG, "Nortify disconnection from Driver(Category:" + category + ")");
                
		    	// The executor reported a lost connection: errorCode 112 is set and the executor
		    	// is left running (keepExecutor = true).
		    	owner.errorCode = 112;
		    	
                // 接続状態を設定
                setCategoryConnected(category, false, true);
            } else {
                // keepExecutor is true on both branches, so these reports never stop the executor
                // that sent them.
                setCategoryConnected(category, true, true);

                // On reconnect the category is registered again and the description is fetched
                // again.
                fetchDescription(category);
            }
		}
	}
	
	/**
	 * 所属するDriverから、自動再接続失敗イベントを受け取る.
	 * 
	 * @param category カテゴリ
	 */
	public void CallBackFailReconnect_FromOtherClass(int category) {
		if (0 <= category) {
			// 108 marks a failed automatic reconnect, distinct from 112 for a reported loss of
			// connection.
			owner.errorCode = 108;

			DebugLog.error(TAG, "ReConnect Error(Category:" + category + ")");

		    // 各登録状態を変更
			updateRegisteredCategory(category, false);
			// Only connectedStatus changes here, and the executor is not stopped.
			DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);
		    if (null != info) {
		    	info.connectedStatus = eFlgStatus.NO;
		    }

            // The failure callback fires even while a request is running.
            notifyFailed();
		}
	}
	
	/**
	 * 所属するDriverから、自動再接続開始イベントを受け取る.
	 * 
	 * @param category カテゴリ
	 */
	public void CallBackTryReconnect_FromOtherClass(int category) {
		// Registering the category again makes disconnectAll stop its executor.
		if (0 <= category) {
		    // 各登録状態を変更
		    updateRegisteredCategory(category, true);
		}
	}

	/**
	 * ConnectExecutorから、機器への接続結果を受け取る.
	 * 
	 * @param category カテゴリ
	 * @param result 結果
	 */
	public void CallbackConnectAction_FromOtherClass(final int category, boolean result) {
		// The executor is looked up by the reported category, not by this.category.
		final ConnectExecutor executor = findExecutor(category);
	    // A true result for a category other than the current request is ignored. A false result
	    // is still handled below.
	    if ((null != executor) && (category==this.category)) { // 接続先あり

            // Slot 0 is cleared first so the connect-result callback cannot fire again before it
            // is rebound.
            executor.clearCallback(0);

	        if (result) {
	            try {
	                // 自動再接続コールバック群
	                final Method connectStateCallback = getClass().getMethod("CallBackConnectState_FromOtherClass", int.class, boolean.class);
	                final Method tryReconnectCallback = getClass().getMethod("CallBackTryReconnect_FromOtherClass", int.class);
	                final Method failReconnectCallback = getClass().getMethod("CallBackFailReconnect_FromOtherClass", int.class);
	
	                // コマンド通知
	                final Method commandFromDriverCallback = getClass().getMethod("GetCommandFromDriver_FromOtherClass", int.class, String.class);
	
	                // Slots 0 to 3 receive connection state, reconnect started, reconnect failed
	                // and received command.
	                executor.setCallback(this, connectStateCallback, 0);
	                executor.setCallback(this, tryReconnectCallback, 1);
	                executor.setCallback(this, failReconnectCallback, 2);
	                executor.setCallback(this, commandFromDriverCallback, 3);

	 			    // keepExecutor is true because the executor has just connected itself.
	 			    setCategoryConnected(category, true, true);

	 			    // 最終の登録先を更新
	                owner.memoryController.refreshLastMemory(category);

	                // this.category equals category here, as the enclosing check requires.
	                owner.memoryController.selectedCategory = this.category;

				    // descriptionを取得
	                fetchDescription(category);

	                //+PU+に通知
	                DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(category);
	                if (null != info) {
	                    if (null != info.selectedDevice) {
	                        if (null != info.dmrDescription) {
	                            // The service receives the device IP directly followed by
	                            // dmrDescription.
	                            notifyDmr(info.selectedDevice.ipAddress + info.dmrDescription);
	                        }
	                    }
	                }

					// finishConnect follows fetchDescription directly. The description result
					// reaches CallbackDownLoadDescription_FromOtherClass through the download
					// callback.
					finishConnect();
	
	            } catch (Exception e) {
	                // Any lookup failure turns the success into a failure, which is handled below.
	                result = false;
	
	                // コールバック解除
		            executor.clearCallback(0);
		            executor.clearCallback(1);
		            executor.clearCallback(2);
		            executor.clearCallback(3);
		
	                CallBackTryReconnect_FromOtherClass(-1);
	                CallBackFailReconnect_FromOtherClass(-1);
	                CallBackConnectState_FromOtherClass(-1, false);
	                GetCommandFromDriver_FromOtherClass(-1, "");
	            }
			}
	    }

    	// On failure with retryEnabled, errorCode is 109 and one new search starts. Otherwise
    	// errorCode is 110 and the request ends.
    	if (!result) {
			// keepExecutor is true, so a failed connect leaves the executor in the list for the
			// next attempt.
			setCategoryConnected(category, false, true);
			
		    // 再探索OKなら
		    if (retryEnabled) {
		        retryEnabled = false;
			    owner.errorCode = 109;
		        // Example: an automatic startConnect with a stored selection whose connect fails
		        // sets 109 and searches once. If the MAC is found again, processSearchResults
		        // connects a second time; if that attempt also fails, retryEnabled is already
		        // false, so the request ends with 110.
		        startSearch();

		    } else { // NG
		        DebugLog.error(TAG, "Connect Result Error");
			    owner.errorCode = 110;
	            
			    finishConnect();
		    }
    	}
	}

	/**
	 * 機器のデバイス情報の取得完了を受け取る.
	 */
	public void CallbackDownLoadDescription_FromOtherClass(TargetDeviceInfo _deviceInfo) {

	    // Unregisters first on every call, including a null result.
	    if (null != downloadCallback) {
	        // Unregistering uses the same target and method that fetchDescription registered.
	        owner.downloadDescription.unregisterCallback(ThreadCommunication.this, downloadCallback);
	    }

        if (null != _deviceInfo) { // デバイス情報があるなら
            final TargetDeviceInfo deviceInfo = _deviceInfo.copy();

            // 取得先機器が正しいか判定
            if (owner.memoryController.containsDevice(this.descriptionCategory, deviceInfo)) {
				DebugLog.debug(TAG, "Get Correct Description");

                // The info is used only if containsDevice confirms it belongs to the category the
                // download was started for.
                DeviceCategoryStatus info = owner.memoryController.findCategoryStatus(this.descriptionCategory);
                // descriptionCategory holds the category of the latest fetch, so a result is
                // always checked against the category most recently fetched for.
                if (null != info) {
					// Every found entry with the same MAC is replaced in place, which keeps the
					// list order.
					for (int i=0; i<info.autoFoundDevices.size(); i++) {
					    final TargetDeviceInfo autoDeviceInfo = (TargetDeviceInfo)info.autoFoundDevices.get(i);
						// 機器のMACが合致する情報を更新
						if (autoDeviceInfo.macAddress.equalsIgnoreCase(deviceInfo.macAddress)) {
					            info.autoFoundDevices.remove(i);
						    info.autoFoundDevices.add(i, deviceInfo);
					    }
					}

                    // 手動の更新
			        if(null != info.manualIpDevice) {
			            // The manual device is matched by exact IP, as in processSearchResults.
			            if( 0 == info.manualIpDevice.ipAddress.compareTo(deviceInfo.ipAddress) ) {
	                        info.manualIpDevice = null;
		                    info.manualIpDevice = deviceInfo.copy();
			            }
			        }

                    // 選択状態更新
                    if (null != info.selectedDevice) {
                        boolean matched = false;

                        // A manual selection matches by exact IP, and any other by MAC ignoring
                        // case.
                        switch (info.ipAddressSetting) {
				        case IP_ADDRESS_MANUAL: {
                                if (0 == info.selectedDevice.ipAddress.compareTo(deviceInfo.ipAddress) ) { // IPアドレスが完全一致
					                matched = true;
			                    }
				        }
				        break;

				        default: {
                                if (info.selectedDevice.macAddress.equalsIgnoreCase(deviceInfo.macAddress)) { // マックアドレスが一致
					                matched = true;
			                    }
    		                }
		                    break;
		                }

                        if (matched) {
                            info.selectedDevice = null;
		                    info.selectedDevice = deviceInfo.copy();

                            // Last memory is refreshed only when the selection was updated.
                            owner.memoryController.refreshLastMemory(this.descriptionCategory);
					    }
				    }
                }
            }
        }
    }

	/**
	 * 所属するDriverから、データの通知を受け取る.
	 *
	 * @param category カテゴリ
	 * @param values コマンド
	 */
	public void GetCommandFromDriver_FromOtherClass(int category, String values) {
	    if (0 <= category) {
		    // The received text is logged in full before it is handed on.
		    DebugLog.debug(TAG, "<<<Rcv(Category:" + category + ")>>>" + values);

	        // コマンド通知
	        Object target = owner.callbackTargets[2];
	        // Slot 2 gets the received string as its only argument. Exceptions from it are
	        // swallowed.
	        Method method = owner.callbackMethods[2];
	        if((null != target) && (null != method)) {
	            try {
	                // values is the single argument, so the method in slot 2 must take exactly one
	                // String.
	                method.invoke(target, values);
	
	            } catch (Exception e) {}
	        }
	    }
    }

	//=========================================================================================================
	// イベント処理のポスト
	//=========================================================================================================

	/**
	 * 全機器と切断するためのリクエスト.
	 */
	public final void postDisconnect() {

		// Every post method does nothing while the handler is null, after finishThread.
		if (null != handler) {
			Message msg = handler.obtainMessage(3);
			// sendMessage only queues the request on the communication thread's looper; this
			// method returns without waiting for it to run.
			handler.sendMessage(msg);
		}
	}

	/**
	 * 接続を開始するためのリクエスト.
	 * 
	 * @param category カテゴリ
	 */
	public final void postStartConnect(int category) {

		if (null != handler) {
			// The category travels in arg1. The what value must match the case in
			// HandlerCommunication.
			Message msg = handler.obtainMessage(0, category, 0);
			handler.sendMessage(msg);
		}
	}

	/**
	 * コマンド送信.
	 * 
	 * @param value コマンド
	 */
	public final void postCommand(String value) {
		if (null != handler) {
			// The command rides in obj and is cast back to String in the handler.
			Message msg = handler.obtainMessage(4, value);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 接続中カテゴリのフィルタコマンド設定.
	 * 
	 * @param commands コマンド一覧
	 */
    public final void postFilterCommands(ArrayList commands) {
		if (null != handler) {
			// commands must not be null, since the wrapper copies it into a new ArrayList.
			StringArrayList list = new StringArrayList(commands);
			Message msg = handler.obtainMessage(5, list);
			handler.sendMessage(msg);
		}
    }

    /**
     * Wifi変更通知
     * 
     * @param enable Wifi接続
     * @param reconnect trueなら接続を開始し直す
     */
    public final void postWifiState(boolean enable, boolean reconnect) {
        if (null != handler) {
            // The booleans travel as 1 or 0 in arg1 and arg2.
            int wifiFlag = (enable) ? 1 : 0;
            int reconnectFlag = (reconnect) ? 1 : 0;
            Message msg = handler.obtainMessage(7, wifiFlag, reconnectFlag);
            // Code 7 reaches changeWifiState after the handler turns the flags back into booleans.
            handler.sendMessage(msg);
        }
    }

    /**
     * ＤＭＲ更新.
     */
    public final void postUpdateDescription() {
        if (null != handler) {
            // Code 6 leads to notifyDmr(null) on the communication thread.
            Message msg = handler.obtainMessage(6);
            handler.sendMessage(msg);
        }
    }

	/**
	 * 指定したカテゴリで機器探索を行うためのリクエスト.
	 * 
	 * @param category カテゴリ
	 */
	public final void postSearch(int category) {

		if (null != handler) {
			// The category rides in arg1, as for start and connect requests.
			Message msg = handler.obtainMessage(1, category, 0);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 通信の停止.
	 */
	public final void postStop() {

		// Set on the calling thread before posting, so requests already queued or running see it.
		stopped = true;
		if (null != handler) {
			// handleMessage lets code 8 through even though stopped is now set.
			Message msg = handler.obtainMessage(8);
			handler.sendMessage(msg);
		}
	}

	
	/**
	 * 通信の開始.
	 * 
	 * @param category カテゴリ番号
	 */
	public final void postConnect(int category) {

		if (null != handler) {
			// Code 2 leads to connectCategory, which connects one fixed category without searching
			// first.
			Message msg = handler.obtainMessage(2, category, 0);
			handler.sendMessage(msg);
		}
	}

	//=========================================================================================================
	// メソッドのオーバーライド
	//=========================================================================================================

	/**
	 * スレッド実行.
	 */
	@Override
	public void run() {

		//内部インスタンスの生成
	    executors = new ArrayList();
	    // The lists are created here on the communication thread, so they are null until the
	    // thread has started.
	    registeredCategories = new ArrayList();
	    // Connection IDs start from 0 on each run and are handed out by createExecutors.
	    nextIndex = 0;// connectionIDのために
	    stopped = false;

		//スレッドには固有のルーパーが無いと、ハンドラは生成できない
		Looper.prepare();

		// The handler is created after Looper.prepare on this thread, so all requests run here one
		// at a time in posting order.
		handler = new HandlerCommunication(this);

		// Blocks until finishThread quits the looper.
		Looper.loop();
	}
}
