/*
 * Holds one product parsed from the gateway JSON; its final fields are set once in the constructor
 * and never change after that.
 */
package com.daldavel.module.hiveiap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop product from the gateway: the game's pid, the market's pid, the price and currency.
 */
public class Product {

	private final String pid;
	private final String marketPid;
	private final double price;
	private final String currency;

	/**
	 * pid, market_pid and price must be present, or a JSONException is thrown; an absent currency
	 * becomes an empty string.
	 */
	Product(JSONObject json) throws JSONException {
		pid = json.getString("pid");
		marketPid = json.getString("market_pid");
		price = json.getDouble("price");
		currency = json.optString("currency");
	}

	public String getPid() {
		return pid;
	}

	public String getMarketPid() {
		return marketPid;
	}

	public double getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return "Product pid: " + pid + ", marketPid: " + marketPid + ", price: " + price + " " + currency;
	}
}
