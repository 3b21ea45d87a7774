package jp.selvedex.avsoft.android.controlapp.communication;

	/** 通信処理の状態. */
    enum eStatusConnect {
		/** 通信安定状態. */
		STATUS_STABILITY,
	
		/** 通信開始状態. */
		STATUS_START_CONNECT,
	
		/** 機器探索中. */
		STATUS_SEARCH,
	
		/** 接続中. */
		STATUS_CONNECT,
	}
