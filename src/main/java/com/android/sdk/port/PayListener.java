package com.android.sdk.port;

public interface PayListener {
	/**
	 * @param statusCode 0 支付成功, -2 用户取消或支付中, 其他 支付失败
	 */
	void onCompleted(int statusCode, PayInfo info);
}
