package com.daldavel.module.hiveiap.google;

import com.daldavel.module.hiveiap.MarketProduct;

/**
 * A Google Play product. One made from a bare sku (no details from the store) has no price.
 */
public class PlayStoreProduct extends MarketProduct {

	private final String priceCurrencyCode;
	private final long priceAmountMicros;

	public PlayStoreProduct(SkuDetails skuDetails) {
		super(skuDetails.getSku());
		priceCurrencyCode = skuDetails.getPriceCurrencyCode();
		priceAmountMicros = skuDetails.getPriceAmountMicros();
	}

	public PlayStoreProduct(String marketPid) {
		super(marketPid);
		priceCurrencyCode = null;
		priceAmountMicros = 0;
	}

	/** The sku, the same as getMarketPid(). */
	public String getProductId() {
		return marketPid;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	@Override
	public String toString() {
		return super.toString() + ", price: " + priceAmountMicros + " micros " + priceCurrencyCode;
	}
}
