/*
 * Base for each market's implementation. Subclasses implement the abstract store calls, and two
 * shared helpers fetch shop info and badges from the IAP gateway. internalShopInfo sends the
 * market's product ids with the location, world and language, and keeps the parsed Shop in the
 * protected field. internalBadge sends the same fields without products. Both map a missing
 * gateway reply or a JSON error to -1011 before calling the game's listener.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls every market answers. Shop info and badges come from the IAP gateway for all of them.
 */
public abstract class BaseMarketAPI {

	protected Context context;
	protected Market market;
	/**
	 * The last shop the gateway returned; it is replaced on each successful shopInfo and left
	 * unchanged when a reply fails.
	 */
	protected Shop shop;
	protected boolean isInitialized = false;

	private String gameLanguage;

	public abstract void initialize(HiveIAPInterface.OnMarketListener listener);

	public abstract void shopInfo(HiveIAPUser user, String locationCode, String worldName,
			String gameLanguage, HiveIAPInterface.OnShopInfoListener listener);

	public abstract void purchase(HiveIAPUser user, String pid,
			HiveIAPInterface.OnPurchaseListener listener);

	public abstract void restore(HiveIAPUser user, HiveIAPInterface.OnRestoreListener listener);

	public abstract void balance(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener);

	public abstract void badge(HiveIAPUser user, String locationCode, String worldName,
			String gameLanguage, HiveIAPInterface.OnBadgeListener listener);

	public abstract void showPayment(String gameLanguage, HiveIAPInterface.OnMarketListener listener);

	public abstract void showCharge(HiveIAPUser user, String gameLanguage,
			HiveIAPInterface.OnBalanceListener listener);

	/**
	 * The lifecycle hooks do nothing by default; a market overrides only the ones it needs.
	 */
	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	/** The language of the last shopInfo. */
	protected String getGameLanguage() {
		return gameLanguage;
	}

	/**
	 * Asks the gateway for the market's shop, limited to the market's own products, and keeps it
	 * for purchase. Without market products (the market is not initialized) there is no shop.
	 */
	protected void internalShopInfo(final Logger logger, final String marketName,
			MarketProduct[] products, HiveIAPUser user, String locationCode, String worldName,
			String gameLanguage, final HiveIAPInterface.OnShopInfoListener listener) {
		// Recorded before the null check, so even a shopInfo that fails for lack of products
		// changes what getGameLanguage returns.
		this.gameLanguage = gameLanguage;
		// Null products give -1000 and no request is sent; an empty array still sends an empty
		// market_pid_list.
		if (products == null) {
			logger.w("[HiveIAP] " + marketName + " shopInfo error: market products are nothing");
			listener.onShopInfoListener(new HiveIAPResult(-1000,
					"[HiveIAP] " + marketName + " shopInfo error: market products are nothing"), null);
			return;
		}
		try {
			JSONArray marketPids = new JSONArray();
			// For example, two products with market pids a and b give market_pid_list ["a","b"],
			// in array order.
			for (MarketProduct product : products) {
				marketPids.put(product.getMarketPid());
			}
			JSONObject data = makeShopData(marketName, locationCode, worldName, gameLanguage);
			data.put("market_pid_list", marketPids);
			// The callback runs later. The catch below covers only JSONExceptions thrown while the
			// request body is built, and those reach the listener before this method returns.
			HiveIAPNetwork.requestNetworkTask(context, REQUEST_NETWORK_API.REQUEST_SHOPINFO, user, data,
					new HiveIAPNetwork.OnRequestNetworkTaskListener() {
						@Override
						public void onRequestNetworkTaskListener(REQUEST_NETWORK_API cmd,
								HiveIAPNetwork.Response response) {
							logger.i("[HiveIAP] " + marketName + " shopInfo response: " + response);
							HiveIAPResult result = checkResponse(marketName, "shopInfo", response);
							if (result.isSuccess()) {
								try {
									// If the gateway succeeds but Shop can't parse its data, the
									// result becomes -1011 and the previous shop stays in the
									// field.
									shop = new Shop(response.mData);
								} catch (JSONException e) {
									result = new HiveIAPResult(-1011, "[HiveIAP] " + marketName
											+ " shopInfo response error: " + e.toString());
								}
							}
							// The shop is passed only on success; after a refusal the listener
							// gets null even though the field may still hold an older shop.
							listener.onShopInfoListener(result, result.isSuccess() ? shop : null);
						}
					});
		} catch (JSONException e) {
			listener.onShopInfoListener(new HiveIAPResult(-1011,
					"[HiveIAP] " + marketName + " shopInfo error: " + e.toString()), null);
		}
	}

	/** Asks the gateway for the badges of the market's shop. */
	protected void internalBadge(final Logger logger, final String marketName, HiveIAPUser user,
			String locationCode, String worldName, String gameLanguage,
			final HiveIAPInterface.OnBadgeListener listener) {
		try {
			JSONObject data = makeShopData(marketName, locationCode, worldName, gameLanguage);
			HiveIAPNetwork.requestNetworkTask(context, REQUEST_NETWORK_API.REQUEST_BADGE, user, data,
					new HiveIAPNetwork.OnRequestNetworkTaskListener() {
						@Override
						public void onRequestNetworkTaskListener(REQUEST_NETWORK_API cmd,
								HiveIAPNetwork.Response response) {
							logger.i("[HiveIAP] " + marketName + " badge response: " + response);
							HiveIAPResult result = checkResponse(marketName, "badge", response);
							// optJSONArray gives null when the data has no badges array, so a
							// success can arrive with null badges.
							listener.onBadgeListener(result,
									result.isSuccess() ? response.mData.optJSONArray("badges") : null);
						}
					});
		} catch (JSONException e) {
			listener.onBadgeListener(new HiveIAPResult(-1011,
					"[HiveIAP] " + marketName + " badge error: " + e.toString()), null);
		}
	}

	/**
	 * Shared body for shop-info and badge requests; org.json's put drops a key whose value is
	 * null.
	 */
	private static JSONObject makeShopData(String marketName, String locationCode,
			String worldName, String gameLanguage) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("market", marketName);
		data.put("location_code", locationCode);
		data.put("world_name", worldName);
		data.put("game_language", gameLanguage);
		return data;
	}

	/** A missing answer is -1011; a gateway refusal passes its own result through. */
	private static HiveIAPResult checkResponse(String marketName, String request,
			HiveIAPNetwork.Response response) {
		// HiveIAPNetwork answers null both when the transport fails and when the reply can't be
		// read, so both cases end up as -1011 here.
		if (response == null) {
			return new HiveIAPResult(-1011, "[HiveIAP] " + marketName + " " + request + " response error");
		}
		// Otherwise the gateway's code passes through unchanged, so any non-zero gateway code
		// fails isSuccess for the caller.
		return response.mResult;
	}
}
