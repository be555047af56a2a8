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
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.nio.charset.StandardCharsets;

/**
 * The Activity the markets start for the store steps that need one; the intent's action names the
 * step. Each step answers its market's listener once, on the main thread, before it finishes.
 */
public class HiveIAPActivity extends Activity {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	static final int PLAYSTORE_PURCHASE_REQUEST = 10001;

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
		} else {
			finish();
		}
	}

	private void playStorePurchase() {
		final String pid = getIntent().getStringExtra("hiveiap_pid");
		final String marketPid = getIntent().getStringExtra("hiveiap_marketPid");
		String developerPayload = getIntent().getStringExtra("hiveiap_developer_payload");

		// The market already exists: it started this purchase.
		PlayStore playStore = PlayStore.getInstance(this, null);
		final PlayStore.OnPlayStorePurchaseFinishedListener listener = playStore.getOnPurchaseFinishedListener();
		playStoreHelper = playStore.getGooglePlayHelper();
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
						if (result.isSuccess()) {
							hiveIAPResult = new HiveIAPResult(0, "[HiveIAP] PlayStore purchase success");
						} else if (result.getResponse() == PlayStoreHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
							hiveIAPResult = new HiveIAPResult(-1006, "[HiveIAP] PlayStore purchase user canceled");
						} else {
							hiveIAPResult = new HiveIAPResult(-1000, "[HiveIAP] PlayStore purchase error: " + result);
						}
						listener.onPurchaseFinishedListener(hiveIAPResult, pid, marketPid, info);
						finish();
					}
				}, developerPayload);
	}

	/** The Lebi charge page, opened with the given body posted to it; back closes it. */
	private void showLebiCharge() {
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.postUrl(getIntent().getStringExtra("show_charge_url"),
				getIntent().getStringExtra("show_charge_body_data").getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (playStoreHelper == null || !playStoreHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
