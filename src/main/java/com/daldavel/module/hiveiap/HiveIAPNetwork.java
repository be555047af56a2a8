/*
 * Sends IAP requests to the gateway chosen by ModuleManager's server state. Both entry points copy
 * the caller's data, add a user object built from HiveIAPUser, and post it with
 * ActiveUser.request. request then parses the reply into a Response holding the gateway's code,
 * message and data. The async form runs on a new thread and posts the outcome to the main looper;
 * the blocking form returns it directly.
 */
package com.daldavel.module.hiveiap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the IAP gateway. Each request posts the JSON data with the user to the gateway of the
 * module's server state; the answer is {"result":{"code","message"},"data":{...}}.
 */
public class HiveIAPNetwork {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public static class Response {
		/**
		 * mResult holds the gateway's code unchanged. mData is never null when it comes from
		 * request, because a missing data block becomes an empty object.
		 */
		public HiveIAPResult mResult;
		public JSONObject mData;

		Response(HiveIAPResult result, JSONObject data) {
			mResult = result;
			mData = data;
		}

		public boolean isSuccess() {
			return mResult.isSuccess();
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + " " + mResult + ", data: " + mData;
		}
	}

	/** An accepted purchase; its data holds what the gateway granted. */
	public static class ResponsePurchase extends Response {
		ResponsePurchase(HiveIAPResult result, JSONObject data) {
			super(result, data);
		}
	}

	public interface OnRequestNetworkTaskListener {
		void onRequestNetworkTaskListener(REQUEST_NETWORK_API cmd, Response response);
	}

	/**
	 * Sends on a worker thread and answers on the main thread; a transport failure answers null.
	 */
	public static void requestNetworkTask(Context context, final REQUEST_NETWORK_API cmd,
			HiveIAPUser user, JSONObject data, final OnRequestNetworkTaskListener listener)
			throws JSONException {
		// The body is built on the calling thread, so a JSONException from it reaches the caller
		// before any thread starts.
		final JSONObject body = makeBody(user, data);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// Any exception, including a malformed reply, leaves null here, so the listener
				// can't tell a transport failure from a bad answer.
				Response response = null;
				try {
					response = request(cmd, body);
				} catch (Exception e) {
					logger.w("[HiveIAP] HiveIAPNetwork " + cmd + " error: " + e.toString());
				}
				final Response result = response;
				// The listener runs on the main looper, whether the request succeeded or failed.
				handler.post(new Runnable() {
					public void run() {
						listener.onRequestNetworkTaskListener(cmd, result);
					}
				});
			}
		}).start();
	}

	/** Blocks the calling thread, which must not be the main thread; a transport failure answers null. */
	public static Response synchronizedRequestNetworkTask(Context context,
			REQUEST_NETWORK_API cmd, HiveIAPUser user, JSONObject data)
			throws JSONException {
		// Unlike the async form, a reply with bad JSON throws JSONException here instead of
		// becoming null.
		return request(cmd, makeBody(user, data));
	}

	private static JSONObject makeBody(HiveIAPUser user, JSONObject data) throws JSONException {
		// Copied through toString so that adding the user doesn't change the caller's object; any
		// user key already in data is replaced.
		JSONObject body = new JSONObject(data.toString());
		JSONObject jsonUser = new JSONObject();
		// user must be non-null, since its getters are called without a check.
		jsonUser.put("uid", user.getUid());
		jsonUser.put("uid_sessionkey", user.getUidSessionkey());
		jsonUser.put("vid", user.getVid());
		jsonUser.put("vid_sessionkey", user.getVidSessionkey());
		body.put("user", jsonUser);
		return body;
	}

	private static String getGatewayHost() {
		// Any state other than sandbox or staging uses the live gateway host.
		switch (ModuleManager.getInstance().getServerState()) {
		case SANDBOX_SERVER:
			return "sandbox-iapgateway.example";
		case STAGING_SERVER:
			return "test-iapgateway.example";
		default:
			return "iapgateway.example";
		}
	}

	private static Response request(REQUEST_NETWORK_API cmd, JSONObject body) throws JSONException {
		String url = "http://" + getGatewayHost() + cmd.getPath();
		logger.d("[HiveIAP] HiveIAPNetwork request " + url + " : " + body);
		JSONObject json = ActiveUser.request(url, body);
		logger.d("[HiveIAP] HiveIAPNetwork response : " + json);
		if (json == null) {
			return null;
		}
		// A reply without a result object or an integer code throws JSONException.
		JSONObject jsonResult = json.getJSONObject("result");
		HiveIAPResult result = new HiveIAPResult(jsonResult.getInt("code"), jsonResult.optString("message"));
		JSONObject data = json.has("data") ? json.getJSONObject("data") : new JSONObject();
		// Only a successful purchase becomes ResponsePurchase; a refused purchase, for example
		// code -5 on /purchase, is a plain Response.
		if (cmd == REQUEST_NETWORK_API.REQUEST_PURCHASE && result.isSuccess()) {
			return new ResponsePurchase(result, data);
		}
		return new Response(result, data);
	}
}
