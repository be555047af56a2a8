/*
 * Parses a Lebi order from a purchase or order-verification answer; absent fields read as empty
 * strings, or as a trade number of 0.
 */
package com.daldavel.module.hiveiap.lebi;

import org.json.JSONObject;

/**
 * A Lebi order: who bought which bill item, under which trade number.
 */
public class PurchaseInfo {

	private final String uid;
	private final String vid;
	/**
	 * The key of the order: purchase stores it, and verifyOrder takes it back.
	 */
	private final long tradeNo;
	private final String billItemId;

	PurchaseInfo(JSONObject json) {
		uid = json.optString("uid");
		vid = json.optString("vid");
		tradeNo = json.optLong("tradeno");
		billItemId = json.optString("billitemid");
	}

	public String getUid() {
		return uid;
	}

	public String getVid() {
		return vid;
	}

	public long getTradeNo() {
		return tradeNo;
	}

	public String getBillItemId() {
		return billItemId;
	}
}
