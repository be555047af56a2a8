package com.android.sdk.port;

public interface LoginListener {
	/**
	 * @param statusCode 0 成功 (with the HY token and uuid), 1 失败
	 */
	void onLoginCompleted(int statusCode, String token, String uuid);

	/**
	 * @param statusCode 0 成功, 1 失败
	 */
	void onLogoutCompleted(int statusCode, String token, String uuid);
}
