package com.android.sdk.port;

/**
 * 初始化信息: the game's HY app id and screen orientation.
 */
public class InitInfo {
	private String appid;
	private int orientation;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
