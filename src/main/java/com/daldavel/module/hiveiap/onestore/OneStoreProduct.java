/*
 * Wraps the store's Response.Product, using its id as the market pid and keeping the whole product
 * for toJSONObject.
 */
package com.daldavel.module.hiveiap.onestore;

import com.daldavel.module.hiveiap.MarketProduct;
import com.skplanet.dodo.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A OneStore product; its market pid is the OneStore product id.
 */
public class OneStoreProduct extends MarketProduct {

	private final Response.Product product;

	public OneStoreProduct(Response.Product product) {
		super(product.id);
		this.product = product;
	}

	/**
	 * Builds a fresh object from the wrapped product's id, name, type and price on each call.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", product.id);
		json.put("name", product.name);
		json.put("type", product.type);
		json.put("price", product.price);
		return json;
	}
}
