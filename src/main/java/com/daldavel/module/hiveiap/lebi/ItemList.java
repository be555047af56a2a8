/*
 * Builds the Lebi items from the server's items array, keeping only each item's billitemid as a
 * LebiStoreProduct's market pid.
 */
package com.daldavel.module.hiveiap.lebi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The items the Lebi payment server sells for the app.
 */
public class ItemList {

	private final LebiStoreProduct[] products;

	ItemList(JSONObject json) {
		JSONArray items = json.optJSONArray("items");
		// An absent items array yields an empty product array rather than null.
		if (items == null) {
			items = new JSONArray();
		}
		products = new LebiStoreProduct[items.length()];
		for (int i = 0; i < items.length(); i++) {
			products[i] = new LebiStoreProduct(items.optJSONObject(i).optString("billitemid"));
		}
	}

	public LebiStoreProduct[] getLebiStoreProductList() {
		return products;
	}

	@Override
	public String toString() {
		return "ItemList " + java.util.Arrays.toString(products);
	}
}
