package com.daldavel.module.hiveiap;

/**
 * A product as the market knows it; after a verified purchase it carries the market's receipt.
 */
public class MarketProduct {

	protected String marketPid;
	protected String receipt;

	public MarketProduct(String marketPid) {
		this.marketPid = marketPid;
	}

	public String getMarketPid() {
		return marketPid;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " marketPid: " + marketPid;
	}
}
