package com.android.sdk.port;

public interface ExitGameListener {
	/**
	 * @param code 0 退出游戏, 1 取消退出
	 */
	void onPendingExit(int code);
}
