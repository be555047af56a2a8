/*
 * Sends each request as JSON to a path on the host chosen by setStaging, and turns the answer into
 * a result and a typed object. Every public call goes through request, which runs on a new thread
 * and calls its Answer there, so listeners run off the main thread. A successful purchase records
 * a pending trade in HiveIAPProperties before its listener is called. Calls made for a user put
 * that user's ids and session keys in the body through userJson.
 */
package com.daldavel.module.hiveiap.lebi;

import android.content.Context;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Lebi payment server of the module's server state: items, balance, purchase
 * (which spends balance) and order verification. Each call answers on a worker thread.
 */
public class LebiStoreHelper {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public interface OnLebiStoreInitializeListener {
		void onLebiStoreInitializeListener(HiveIAPResult result, ItemList itemList);
	}

	public interface OnLebiStorePurchaseListener {
		void onLebiStorePurchaseListener(HiveIAPResult result, String pid, String marketPid, PurchaseInfo purchaseInfo);
	}

	public interface OnLebiStoreVerifyOrderListener {
		void onLebiStoreVerifyOrderListener(HiveIAPResult result, PurchaseInfo purchaseInfo);
	}

	public interface OnLebiStoreBalanceListener {
		void onLebiStoreBalanceListener(HiveIAPResult result, LebiBalance lebiBalance);
	}

	/** Gets the server's answer: json is null unless the result is a success. */
	private interface Answer {
		void onAnswer(HiveIAPResult result, JSONObject json);
	}

	private final Context context;
	/**
	 * Default host, used until setStaging picks another.
	 */
	private String host = "lebi.example";

	public LebiStoreHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Any state other than sandbox or staging selects the default host; each request reads host
	 * when the call is made, so set this before calling.
	 */
	public void setStaging(ModuleManager.SERVER_STATE state) {
		switch (state) {
		case SANDBOX_SERVER:
			host = "sandbox-lebi.example";
			break;
		case STAGING_SERVER:
			host = "test-lebi.example";
			break;
		default:
			host = "lebi.example";
			break;
		}
	}

	public String getChargeUrl() {
		return "http://" + host + "/charge";
	}

	public void initialize(final OnLebiStoreInitializeListener listener) {
		request("/items", new JSONObject(), new Answer() {
			@Override
			public void onAnswer(HiveIAPResult result, JSONObject json) {
				// json is null on any failure, so the listener then gets a null ItemList together
				// with the failing result.
				listener.onLebiStoreInitializeListener(result, json == null ? null : new ItemList(json));
			}
		});
	}

	public void balance(HiveIAPUser user, final OnLebiStoreBalanceListener listener) {
		request("/balance", userJson(user), new Answer() {
			@Override
			public void onAnswer(HiveIAPResult result, JSONObject json) {
				listener.onLebiStoreBalanceListener(result, json == null ? null : new LebiBalance(json));
			}
		});
	}

	/**
	 * Buys the bill item with the user's balance. The trade is recorded as pending before the
	 * listener hears of it, so restore() can verify it if the gateway never does.
	 */
	public void purchase(HiveIAPUser user, final String pid, final String marketPid,
			final OnLebiStorePurchaseListener listener) {
		JSONObject body = userJson(user);
		try {
			body.put("billitemid", marketPid);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		request("/purchase", body, new Answer() {
			@Override
			public void onAnswer(HiveIAPResult result, JSONObject json) {
				PurchaseInfo purchaseInfo = null;
				// Only a successful purchase is recorded; on a failure nothing is stored and the
				// listener gets a null PurchaseInfo.
				if (json != null) {
					purchaseInfo = new PurchaseInfo(json);
					HiveIAPProperties prop = HiveIAPProperties.getInstance(context);
					prop.loadProperties();
					prop.setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI);
					prop.setProperty("purchase_transaction_game_pid", pid);
					// This trade number is the one verifyOrder takes later; a tradeno missing from
					// the answer is stored as "0".
					prop.setProperty("purchase_transaction_lebi_tradeno", String.valueOf(purchaseInfo.getTradeNo()));
					prop.storeProperties();
				}
				// Called on the worker thread, after the properties are stored.
				listener.onLebiStorePurchaseListener(result, pid, marketPid, purchaseInfo);
			}
		});
	}

	public void verifyOrder(HiveIAPUser user, long tradeno, final OnLebiStoreVerifyOrderListener listener) {
		JSONObject body = userJson(user);
		try {
			body.put("tradeno", tradeno);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		request("/order/verify", body, new Answer() {
			@Override
			public void onAnswer(HiveIAPResult result, JSONObject json) {
				listener.onLebiStoreVerifyOrderListener(result, json == null ? null : new PurchaseInfo(json));
			}
		});
	}

	/**
	 * Body shared by the user calls: both ids and both session keys of the HiveIAPUser.
	 */
	private static JSONObject userJson(HiveIAPUser user) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", user.getUid());
			json.put("sessionKey_hive", user.getUidSessionkey());
			json.put("vid", user.getVid());
			json.put("sessionKey_lc", user.getVidSessionkey());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/** The server answers {"code", "message", ...}; a code other than 0 is a failure (-1000). */
	private void request(final String path, final JSONObject body, final Answer answer) {
		// The url is fixed before the thread starts, so a later setStaging doesn't change a
		// request already made.
		final String url = "http://" + host + path;
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = ActiveUser.request(url, body);
				// An answer without a code reads as -1 and fails; for example
				// {"code":3,"message":"x"} gives -1000 with message x, and no answer at all gives
				// -1000 with "no answer".
				HiveIAPResult result = json != null && json.optInt("code", -1) == 0
						? new HiveIAPResult(0, "[HiveIAP] LebiStore " + path + " success")
						: new HiveIAPResult(-1000, "[HiveIAP] LebiStore " + path + " error: "
								+ (json == null ? "no answer" : json.optString("message")));
				logger.i("[HiveIAP] LebiStoreHelper " + path + ": " + result);
				// The JSON is withheld on failure, so every Answer treats null json as the failure
				// signal.
				answer.onAnswer(result, result.isSuccess() ? json : null);
			}
		}).start();
	}
}
