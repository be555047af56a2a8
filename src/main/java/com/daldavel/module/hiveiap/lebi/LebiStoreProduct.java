package com.daldavel.module.hiveiap.lebi;

import com.daldavel.module.hiveiap.MarketProduct;

/**
 * A Lebi item; its market pid is the Lebi bill item id.
 */
public class LebiStoreProduct extends MarketProduct {

	public LebiStoreProduct(String billItemId) {
		super(billItemId);
	}
}
