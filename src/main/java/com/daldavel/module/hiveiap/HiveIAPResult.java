package com.daldavel.module.hiveiap;

/**
 * The outcome of an IAP call: 0 is success, a negative code a failure, and a positive code a
 * non-error answer such as 10 (restore found nothing owned). Gateway codes are passed through.
 */
public class HiveIAPResult {

	private final int code;
	private final String msg;

	public HiveIAPResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getResultCode() {
		return code;
	}

	public String getResultMsg() {
		return msg;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public boolean isFailure() {
		return code < 0;
	}

	@Override
	public String toString() {
		return "HiveIAPResult code: " + code + ", msg: " + msg;
	}
}
