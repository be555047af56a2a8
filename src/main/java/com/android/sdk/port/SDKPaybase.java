/*
 * Base for channel adapters. Subclasses supply initialize, show (login) and pay, and inherit
 * logout, the exit dialog, logging lifecycle hooks and two HY server calls. getHYUserId turns a
 * channel uid into an HY token and uuid and keeps the token in hyToken, which SDKPay.pay and
 * verifytPayResult send and logout clears. After the channel payment, verifytPayResult asks the
 * server about mPayInfo's order and reports through mPayListener; SDKPay sets both just before
 * pay.
 */
package com.android.sdk.port;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.sdk.util.Plugin;
import com.android.sdk.util.SDKDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道适配基类. SDKPay sets mPayListener and the PayInfo being paid before pay; the HY account
 * (uuid and token) is kept from getHYUserId until logout.
 */
public abstract class SDKPaybase {
	protected PayListener mPayListener;
	/**
	 * Package-private so that SDKPay can set it before each pay.
	 */
	PayInfo mPayInfo;
	String hyToken;

	public interface SubmitRoleInfoCallBack {
		/**
		 * @param stateCode 0 上报成功
		 */
		void submitRoleInfoCompleted(int stateCode, String message, String hyUserId);
	}

	public abstract void initialize(Activity activity, InitInfo initInfo, InitListener initListener);

	public abstract void show(Activity activity, LoginListener loginListener);

	public abstract void pay(Activity activity, PayInfo payParams);

	public void logout(Activity activity, LoginListener loginListener) {
		// Logout clears the token locally without a server call and always reports success.
		hyToken = null;
		loginListener.onLogoutCompleted(0, null, null);
	}

	public void enterGame(RoleBean roleBean) {
		SDKDebug.rlog("SDKPaybase.enterGame(): roleId = " + roleBean.getRoleId() + ", serverId = " + roleBean.getServerId());
	}

	/**
	 * 退出确认: 退出 sends 0, 取消 sends 1.
	 */
	public void exitGame(Activity activity, RoleBean roleBean, final ExitGameListener exitGameListener) {
		// Because the dialog cannot be cancelled, only its two buttons close it, so the listener
		// gets exactly 0 or 1.
		new AlertDialog.Builder(activity)
				.setTitle("确定要退出游戏吗？")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGameListener.onPendingExit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitGameListener.onPendingExit(1);
					}
				})
				.show();
	}

	public void onResume(Activity activity) {
		SDKDebug.log("SDKPaybase.onResume()");
	}

	public void onStop(Activity activity) {
		SDKDebug.log("SDKPaybase.onStop()");
	}

	public void onDestroy(Activity activity) {
		SDKDebug.log("SDKPaybase.onDestroy()");
	}

	/**
	 * 渠道用户 → HY账号: reports onLoginCompleted(0, token, uuid), or (1, message, null).
	 */
	protected void getHYUserId(Activity activity, String channelUid, final LoginListener loginListener) {
		JSONObject user = new JSONObject();
		try {
			user.put("uid", channelUid);
		} catch (JSONException e) {
			SDKDebug.relog("SDKPaybase.getHYUserId(): " + e);
		}
		Plugin.request("user", user, new Plugin.RequestCallBack() {
			@Override
			public void onReply(JSONObject reply) {
				if (reply != null && reply.optInt("code", -1) == 0) {
					// Only the token is kept on the adapter; the uuid goes to the listener alone.
					hyToken = reply.optString("token");
					loginListener.onLoginCompleted(0, hyToken, reply.optString("uuid"));
				} else {
					// On failure the token argument carries the error text, e.g. "network error"
					// when no reply came.
					loginListener.onLoginCompleted(1, reply == null ? "network error" : reply.optString("msg"), null);
				}
			}
		});
	}

	/**
	 * 向HY服确认订单: 0 paid, -2 not paid (yet), -1 when the order cannot be confirmed.
	 */
	protected void verifytPayResult(Activity activity) {
		// These are copied to locals so that a later pay, which replaces the fields, cannot change
		// which order and listener this reply reports to.
		final PayInfo payInfo = mPayInfo;
		final PayListener payListener = mPayListener;
		JSONObject order = new JSONObject();
		try {
			order.put("token", hyToken);
			order.put("orderId", payInfo.getOrderId());
		} catch (JSONException e) {
			SDKDebug.relog("SDKPaybase.verifytPayResult(): " + e);
		}
		Plugin.request("order/confirm", order, new Plugin.RequestCallBack() {
			@Override
			public void onReply(JSONObject reply) {
				if (reply == null || reply.optInt("code", -1) != 0) {
					payListener.onCompleted(-1, payInfo);
				} else {
					// A confirmed order whose paid field is false or missing (optBoolean defaults
					// to false) reports -2.
					payListener.onCompleted(reply.optBoolean("paid") ? 0 : -2, payInfo);
				}
			}
		});
	}

	/**
	 * 立即退出游戏, with no callback.
	 */
	protected void exitGameImmly(Activity activity) {
		// The process is killed right after finish, so the caller gets no result back.
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
