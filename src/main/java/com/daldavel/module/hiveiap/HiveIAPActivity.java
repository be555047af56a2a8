/*
 * Hosts the store steps that need an Activity: a Google Play purchase flow, a Lebi charge web
 * page, and OneStore product info and payment. onCreate reads the intent's action and starts
 * exactly one step. That step reads its inputs from intent extras and gets its listener from the
 * market singleton. For Google Play, onActivityResult forwards the billing result to the helper,
 * which then calls the purchase callback. A successful OneStore payment writes a
 * pending-transaction record to HiveIAPProperties.
 */
package com.daldavel.module.hiveiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.google.PlayStoreHelper;
import com.daldavel.module.hiveiap.google.PlayStoreResult;
import com.daldavel.module.hiveiap.google.Purchase;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.helper.ConverterFactory;
import com.skplanet.dodo.pdu.Response;

import java.nio.charset.StandardCharsets;

/**
 * The Activity the markets start for the store steps that need one; the intent's action names the
 * step. Each step answers its market's listener once, on the main thread, before it finishes.
 */
public class HiveIAPActivity extends Activity {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	/**
	 * Passed to launchPurchaseFlow; the result comes back with it through onActivityResult, which
	 * hands it to the helper.
	 */
	static final int PLAYSTORE_PURCHASE_REQUEST = 10001;

	/**
	 * Set only by the Play Store step, so that onActivityResult can forward the billing result; it
	 * stays null for the other steps.
	 */
	PlayStoreHelper playStoreHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getAction();
		logger.v("[HiveIAP] HiveIAPActivity onCreate: " + action);

		if (TextUtils.equals(action, Constants.Action.ACTIVITY_ACTION_NAME.PLAYSTORE_ACTION.getValue())) {
			playStorePurchase();
		} else if (TextUtils.equals(action, Constants.Action.ACTIVITY_ACTION_NAME.LEBISTORE_ACTION.getValue())) {
			showLebiCharge();
		} else if (TextUtils.equals(action, Constants.Action.ACTIVITY_ACTION_NAME.ONESTORE_PRODUCTINFO_ACTION.getValue())) {
			oneStoreProductInfo();
		} else if (TextUtils.equals(action, Constants.Action.ACTIVITY_ACTION_NAME.ONESTORE_PURCHASE_ACTION.getValue())) {
			oneStorePurchase();
		} else {
			// For an unknown or missing action, nothing is reported to any listener.
			finish();
		}
	}

	private void playStorePurchase() {
		final String pid = getIntent().getStringExtra("hiveiap_pid");
		final String marketPid = getIntent().getStringExtra("hiveiap_marketPid");
		String developerPayload = getIntent().getStringExtra("hiveiap_developer_payload");

		// The market already exists: it started this purchase.
		PlayStore playStore = PlayStore.getInstance(this, null);
		// The listener is read before the helper check, so the failure below still reaches it.
		final PlayStore.OnPlayStorePurchaseFinishedListener listener = playStore.getOnPurchaseFinishedListener();
		playStoreHelper = playStore.getGooglePlayHelper();
		// Without a helper, the purchase fails with -1000 and the activity closes without starting
		// a flow.
		if (playStoreHelper == null) {
			logger.w("[HiveIAP] PlayStore purchase error: helper is nothing");
			listener.onPurchaseFinishedListener(new HiveIAPResult(-1000,
					"[HiveIAP] PlayStore purchase error: helper is nothing"), pid, marketPid, null);
			finish();
			return;
		}

		playStoreHelper.launchPurchaseFlow(this, marketPid, PLAYSTORE_PURCHASE_REQUEST,
				new PlayStoreHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(PlayStoreResult result, Purchase info) {
						logger.i("[HiveIAP] PlayStore purchase finished: " + result + ", " + info);
						HiveIAPResult hiveIAPResult;
						// Google's result maps to 0 on success, -1006 when the user cancels and
						// -1000 for anything else. The Purchase passes through as the helper gave
						// it.
						if (result.isSuccess()) {
							hiveIAPResult = new HiveIAPResult(0, "[HiveIAP] PlayStore purchase success");
						} else if (result.getResponse() == PlayStoreHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
							hiveIAPResult = new HiveIAPResult(-1006, "[HiveIAP] PlayStore purchase user canceled");
						} else {
							hiveIAPResult = new HiveIAPResult(-1000, "[HiveIAP] PlayStore purchase error: " + result);
						}
						listener.onPurchaseFinishedListener(hiveIAPResult, pid, marketPid, info);
						// The listener runs before finish, so the market has the result before the
						// activity goes away.
						finish();
					}
				}, developerPayload);
	}

	/** The Lebi charge page, opened with the given body posted to it; back closes it. */
	private void showLebiCharge() {
		// The Lebi step reports to no listener and stays open until the user leaves. The body
		// extra must be present, since getBytes is called on it.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes links load inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Sent as a POST, with the body encoded as UTF-8.
		webView.postUrl(getIntent().getStringExtra("show_charge_url"),
				getIntent().getStringExtra("show_charge_body_data").getBytes(StandardCharsets.UTF_8));
	}

	private IapPlugin getOneStorePlugin() {
		// The develop extra picks the plugin mode; when the extra is absent, release mode is used.
		return IapPlugin.getPlugin(this, getIntent().getBooleanExtra("hiveiap_onestore_isdevelop", false)
				? IapPlugin.DEVELOPMENT_MODE : IapPlugin.RELEASE_MODE);
	}

	/** A OneStore answer the app can use: it parses and its result code is success ("0000"). */
	private static Response readOneStoreResponse(String json) {
		Response response = ConverterFactory.getConverter().fromJson(json);
		// An unparsable reply, a missing result block or any code other than "0000" gives null,
		// and callers report that as -1000.
		return response != null && response.result != null && TextUtils.equals(response.result.code, "0000")
				? response : null;
	}

	private void oneStoreProductInfo() {
		final OneStore.OnOneStoreProductInfoFinishiedListener listener =
				OneStore.getInstance(this, null).getOnProductInfoFinishedListener();
		getOneStorePlugin().requestProductInfo(getIntent().getStringExtra("hiveiap_onestore_marketappid"),
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(String json) {
						Response response = readOneStoreResponse(json);
						// The failure message carries the raw reply so the OneStore code can be
						// read from it.
						listener.onOneStoreProductInfoFinishiedListener(response != null
								? new HiveIAPResult(0, "[HiveIAP] OneStore product info success")
								: new HiveIAPResult(-1000, "[HiveIAP] OneStore product info error: " + json), response);
						finish();
					}

					@Override
					public void onError(String errorCode, String errorMessage) {
						listener.onOneStoreProductInfoFinishiedListener(new HiveIAPResult(-1000,
								"[HiveIAP] OneStore product info error: " + errorCode + " " + errorMessage), null);
						finish();
					}
				});
	}

	/** On success the purchase is recorded as pending before the market hears of it. */
	private void oneStorePurchase() {
		final String pid = getIntent().getStringExtra("hiveiap_onestore_pid");
		final String marketPid = getIntent().getStringExtra("hiveiap_onestore_market_pid");
		final OneStore.OnOneStorePurchaseFinishedListener listener =
				OneStore.getInstance(this, null).getOnPurchaseFinishedListener();
		getOneStorePlugin().requestPayment(getIntent().getStringExtra("hiveiap_onestore_marketappid"), marketPid,
				new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(String json) {
						Response response = readOneStoreResponse(json);
						// A success code with no products still fails, so a pending record is
						// written only for a payment that lists products.
						if (response == null || response.result.product == null || response.result.product.isEmpty()) {
							listener.onOneStorePurchaseFinishedListener(new HiveIAPResult(-1000,
									"[HiveIAP] OneStore purchase error: " + json), pid, marketPid, null);
						} else {
							HiveIAPProperties prop = HiveIAPProperties.getInstance(HiveIAPActivity.this);
							// Loading first keeps the other keys already in the file, because
							// storing rewrites the whole file from memory.
							prop.loadProperties();
							prop.setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE);
							prop.setProperty("purchase_transaction_game_pid", pid);
							prop.setProperty("purchase_transaction_onestore_response", json);
							// The whole in-memory set is written and replaces the file, before the
							// listener hears of the success.
							prop.storeProperties();
							listener.onOneStorePurchaseFinishedListener(new HiveIAPResult(0,
									"[HiveIAP] OneStore purchase success"), pid, marketPid, json);
						}
						finish();
					}

					@Override
					public void onError(String errorCode, String errorMessage) {
						listener.onOneStorePurchaseFinishedListener(new HiveIAPResult(-1000,
								"[HiveIAP] OneStore purchase error: " + errorCode + " " + errorMessage), pid, marketPid, null);
						finish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper doesn't claim, and every result when no Play Store step ran, go to
		// the default handling.
		if (playStoreHelper == null || !playStoreHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
