package com.android.sdk.util;

public class UnitUtil {
	/**
	 * 元(字符串)转元(浮点), e.g. "6.0" gives 6.0f.
	 */
	public static float strYuan2FloatYuan(String yuan) {
		return Float.parseFloat(yuan);
	}
}
