package com.daldavel.module.hiveiap;

/**
 * The market a game sells through: its product ids in that market and, for OneStore, the app id.
 */
public class Market {

	private final String[] marketPidList;
	private final String marketAppId;

	public Market(String[] marketPidList, String marketAppId) {
		// Never null: the markets read the list's length before any null check.
		this.marketPidList = marketPidList == null ? new String[0] : marketPidList;
		this.marketAppId = marketAppId;
	}

	public String[] getMarketPidList() {
		return marketPidList;
	}

	public String getMarketAppId() {
		return marketAppId;
	}
}
