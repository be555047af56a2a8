/*
 * Holds a single SDKPay and routes the game's calls to a channel adapter that init picks by
 * reflection. Login, logout, exit and enterGame go straight to the adapter. pay first places an
 * order with the HY server through Plugin.request, and only on a code-0 reply fills in the HY
 * order id and AB keys and hands the PayInfo to the adapter. The forwarding calls need init to
 * have set the adapter; the lifecycle hooks either only log or check for null.
 */
package com.android.sdk.port;

import android.app.Activity;
import android.content.Intent;

import com.android.sdk.util.Plugin;
import com.android.sdk.util.SDKDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HY SDK 入口. Keeps the game activity and the channel adapter the HY_CHANNEL meta-data names
 * (com.android.sdk.ext.ThirdPayRealize_&lt;channel&gt;, made by its static getInstance), and
 * forwards the game's calls to it. The lifecycle hooks may come before init.
 */
public class SDKPay {
	private static SDKPay instance;
	private static InitInfo initInfo;
	private Activity mActivity;
	private SDKPaybase mPayBase;

	private SDKPay() {
	}

	public static SDKPay getInstance(Activity activity) {
		if (instance == null) {
			instance = new SDKPay();
		}
		// Each call overwrites the activity, so init and pay use whichever activity asked last.
		instance.mActivity = activity;
		return instance;
	}

	public static InitInfo getInitInfo() {
		return initInfo;
	}

	public void init(InitInfo info, InitListener initListener) {
		initInfo = info;
		String channel = PlatformInfoStore.getHY_CHANNEL();
		try {
			// The class name is the fixed prefix plus HY_CHANNEL, e.g. channel AB gives
			// ThirdPayRealize_AB. A missing channel gives ThirdPayRealize_null, which lands in the
			// catch.
			mPayBase = (SDKPaybase) Class.forName("com.android.sdk.ext.ThirdPayRealize_" + channel)
					.getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			SDKDebug.relog("SDKPay.init(): no adapter for channel " + channel + ": " + e);
			// On failure the listener gets -1, and mPayBase keeps its previous value, which is
			// null on a first init.
			initListener.initCompleted(-1, info);
			return;
		}
		mPayBase.initialize(mActivity, info, initListener);
	}

	public void login(Activity activity, LoginListener loginListener) {
		mPayBase.show(activity, loginListener);
	}

	public void logout(Activity activity, LoginListener loginListener) {
		mPayBase.logout(activity, loginListener);
	}

	/**
	 * 先在HY服下单, then the channel pays that order with the channel's keys.
	 */
	public void pay(final PayInfo payInfo, RoleBean roleBean, final PayListener payListener) {
		// The adapter is captured now, so the reply pays with the one that was current when pay
		// was called.
		final SDKPaybase payBase = mPayBase;
		JSONObject order = new JSONObject();
		try {
			// The token is the one the adapter stored at login. Before login it is null, and put
			// then leaves the key out.
			order.put("token", payBase.hyToken);
			order.put("appid", payInfo.getAppid());
			order.put("cpOrderId", payInfo.getCpOrderId());
			order.put("price", payInfo.getPrice());
			order.put("waresname", payInfo.getWaresname());
			order.put("ext", payInfo.getExt());
		} catch (JSONException e) {
			SDKDebug.relog("SDKPay.pay(): " + e);
		}
		Plugin.request("order", order, new Plugin.RequestCallBack() {
			@Override
			public void onReply(JSONObject reply) {
				// No reply (a failed request) or a code other than 0, with a missing code read as
				// -1, reports -1 and never reaches the adapter.
				if (reply == null || reply.optInt("code", -1) != 0) {
					payListener.onCompleted(-1, payInfo);
					return;
				}
				payInfo.setOrderId(reply.optString("orderId"));
				payInfo.setAppkey(PlatformInfoStore.getAB_APP_ID());
				payInfo.setPrivatekey(PlatformInfoStore.getAB_PRIVATE_KEY());
				payInfo.setPublickey(PlatformInfoStore.getAB_PUBLIC_KEY());
				// The listener and PayInfo are stored on the adapter before pay so that
				// verifytPayResult can report on them later.
				payBase.mPayListener = payListener;
				payBase.mPayInfo = payInfo;
				payBase.pay(mActivity, payInfo);
			}
		});
	}

	public void exitGame(Activity activity, RoleBean roleBean, ExitGameListener exitGameListener) {
		mPayBase.exitGame(activity, roleBean, exitGameListener);
	}

	public void enterGame(RoleBean roleBean) {
		mPayBase.enterGame(roleBean);
	}

	/**
	 * 创角上报 to the HY服.
	 */
	public void createRole(String appId, String roleId) {
		RoleBean roleBean = new RoleBean();
		roleBean.setRoleId(roleId);
		// No login SDK is passed, so the role report carries no user id, and its result is only
		// logged.
		Plugin.getInstance(mActivity).submitRoleInfo(mActivity, null, appId, roleBean, new SDKPaybase.SubmitRoleInfoCallBack() {
			@Override
			public void submitRoleInfoCompleted(int stateCode, String message, String hyUserId) {
				SDKDebug.rlog("SDKPay.createRole(): stateCode = " + stateCode);
			}
		});
	}

	public void onCreate() {
		SDKDebug.log("SDKPay.onCreate()");
	}

	public void onStart() {
		SDKDebug.log("SDKPay.onStart()");
	}

	public void onRestart() {
		SDKDebug.log("SDKPay.onRestart()");
	}

	public void onNewIntent(Intent intent) {
		SDKDebug.log("SDKPay.onNewIntent()");
	}

	public void onPause() {
		SDKDebug.log("SDKPay.onPause()");
	}

	public void onResume() {
		// The hooks may run before init has set an adapter, hence the null check.
		if (mPayBase != null) {
			mPayBase.onResume(mActivity);
		}
	}

	public void onStop() {
		if (mPayBase != null) {
			mPayBase.onStop(mActivity);
		}
	}

	public void onDestroy() {
		if (mPayBase != null) {
			mPayBase.onDestroy(mActivity);
		}
	}
}
