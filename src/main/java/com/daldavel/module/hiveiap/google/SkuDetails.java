/*
 * Parses one entry of the service's DETAILS_LIST; PlayStoreProduct copies its sku, price in micros
 * and currency code.
 */
package com.daldavel.module.hiveiap.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them.
 */
public class SkuDetails {

	private final String mSku;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	/**
	 * Only invalid JSON throws; absent fields become an empty string or 0, so an entry without a
	 * price reads as 0 micros.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
