/*
 * Holds the IAP gateway endpoints and the intent actions that select a step in HiveIAPActivity.
 * HiveIAPNetwork appends a request's path to the gateway host, and HiveIAPActivity.onCreate
 * compares the intent's action against these values.
 */
package com.daldavel.module.hiveiap;

/**
 * The IAP gateway's requests and the actions HiveIAPActivity answers.
 */
public class Constants {

	public static class Network {

		public static class Gateway {

			public enum REQUEST_NETWORK_API {
				REQUEST_SHOPINFO("/shop/info"),
				REQUEST_BADGE("/shop/badge"),
				/**
				 * The only request whose successful reply HiveIAPNetwork wraps as
				 * ResponsePurchase.
				 */
				REQUEST_PURCHASE("/purchase");

				private final String path;

				REQUEST_NETWORK_API(String path) {
					this.path = path;
				}

				public String getPath() {
					return path;
				}
			}
		}
	}

	public static class Action {

		public enum ACTIVITY_ACTION_NAME {
			PLAYSTORE_ACTION("com.daldavel.module.hiveiap.action.PLAYSTORE"),
			LEBISTORE_ACTION("com.daldavel.module.hiveiap.action.LEBISTORE"),
			ONESTORE_PRODUCTINFO_ACTION("com.daldavel.module.hiveiap.action.ONESTORE_PRODUCTINFO"),
			/**
			 * These strings must match exactly what onCreate compares; any other action makes the
			 * activity finish at once.
			 */
			ONESTORE_PURCHASE_ACTION("com.daldavel.module.hiveiap.action.ONESTORE_PURCHASE");

			private final String value;

			ACTIVITY_ACTION_NAME(String value) {
				this.value = value;
			}

			public String getValue() {
				return value;
			}
		}
	}
}
