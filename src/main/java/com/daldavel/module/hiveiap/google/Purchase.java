package com.daldavel.module.hiveiap.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and signature. The game pid is read
 * back from the developer payload PlayStore wrote.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;
	private final String mPid;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
		mPid = readPid(json.optString("developerPayload"));
	}

	private static String readPid(String developerPayload) {
		try {
			return new JSONObject(developerPayload).optString("pid", null);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getPid() {
		return mPid;
	}

	@Override
	public String toString() {
		return "Purchase pid: " + mPid + ", data: " + mOriginalJson;
	}
}
