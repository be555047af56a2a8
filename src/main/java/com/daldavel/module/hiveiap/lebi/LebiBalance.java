/*
 * Reads the balance total from the server's answer; an absent total reads as 0.
 */
package com.daldavel.module.hiveiap.lebi;

import org.json.JSONObject;

/**
 * A user's Lebi balance.
 */
public class LebiBalance {

	private final int total;

	LebiBalance(JSONObject json) {
		total = json.optInt("total");
	}

	public int getTotal() {
		return total;
	}
}
