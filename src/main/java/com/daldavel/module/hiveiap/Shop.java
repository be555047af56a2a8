package com.daldavel.module.hiveiap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop the gateway answers for a market: the products a game can buy there.
 */
public class Shop {

	private final List<Product> productList = new ArrayList<Product>();

	Shop(JSONObject data) throws JSONException {
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			productList.add(new Product(products.getJSONObject(i)));
		}
	}

	public List<Product> getProductList() {
		return productList;
	}

	@Override
	public String toString() {
		return "Shop " + productList;
	}
}
