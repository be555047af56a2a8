package com.android.sdk.port;

public interface InitListener {
	/**
	 * @param statusCode 0 成功, -1 失败
	 */
	void initCompleted(int statusCode, InitInfo info);
}
