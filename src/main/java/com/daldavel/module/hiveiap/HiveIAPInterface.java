package com.daldavel.module.hiveiap;

import org.json.JSONArray;

/**
 * The listeners a game passes to the market calls.
 */
public class HiveIAPInterface {

	/** market is 2 for PlayStore, 3 for LebiStore, 4 for OneStore and 0 for "not supported". */
	public interface OnMarketListener {
		void onMarketListener(HiveIAPResult result, int market);
	}

	public interface OnShopInfoListener {
		void onShopInfoListener(HiveIAPResult result, Shop shop);
	}

	/** product and response are null unless the gateway accepted the purchase. */
	public interface OnPurchaseListener {
		void onPurchaseListener(HiveIAPResult result, MarketProduct product, HiveIAPNetwork.Response response);
	}

	public interface OnRestoreListener {
		void onRestoreListener(HiveIAPResult result, MarketProduct[] products);
	}

	/** balance is 0 on failure or when the market has none. */
	public interface OnBalanceListener {
		void onBalanceListener(HiveIAPResult result, int balance);
	}

	public interface OnBadgeListener {
		void onBadgeListener(HiveIAPResult result, JSONArray badges);
	}
}
