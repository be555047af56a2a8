package com.daldavel.module.hiveiap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the IAP gateway. Each request posts the JSON data with the user to the gateway of the
 * module's server state; the answer is {"result":{"code","message"},"data":{...}}.
 */
public class HiveIAPNetwork {

	protected static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	public static class Response {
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
		final String body = makeBody(user, data);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Response response = null;
				try {
					response = request(cmd, body);
				} catch (Exception e) {
					logger.w("[HiveIAP] HiveIAPNetwork " + cmd + " error: " + e.toString());
				}
				final Response result = response;
				handler.post(new Runnable() {
					public void run() {
						listener.onRequestNetworkTaskListener(cmd, result);
					}
				});
			}
		}).start();
	}

	/** Blocks the calling thread, which must not be the main thread. */
	public static Response synchronizedRequestNetworkTask(Context context,
			REQUEST_NETWORK_API cmd, HiveIAPUser user, JSONObject data)
			throws JSONException, IOException {
		return request(cmd, makeBody(user, data));
	}

	private static String makeBody(HiveIAPUser user, JSONObject data) throws JSONException {
		JSONObject body = new JSONObject(data.toString());
		JSONObject jsonUser = new JSONObject();
		jsonUser.put("uid", user.getUid());
		jsonUser.put("uid_sessionkey", user.getUidSessionkey());
		jsonUser.put("vid", user.getVid());
		jsonUser.put("vid_sessionkey", user.getVidSessionkey());
		body.put("user", jsonUser);
		return body.toString();
	}

	private static String getGatewayHost() {
		switch (ModuleManager.getInstance().getServerState()) {
		case SANDBOX_SERVER:
			return "sandbox-iapgateway.example";
		case STAGING_SERVER:
			return "test-iapgateway.example";
		default:
			return "iapgateway.example";
		}
	}

	private static Response request(REQUEST_NETWORK_API cmd, String body)
			throws IOException, JSONException {
		JSONObject json = new JSONObject(post("http://" + getGatewayHost() + cmd.getPath(), body));
		JSONObject jsonResult = json.getJSONObject("result");
		HiveIAPResult result = new HiveIAPResult(jsonResult.getInt("code"), jsonResult.optString("message"));
		JSONObject data = json.has("data") ? json.getJSONObject("data") : new JSONObject();
		if (cmd == REQUEST_NETWORK_API.REQUEST_PURCHASE && result.isSuccess()) {
			return new ResponsePurchase(result, data);
		}
		return new Response(result, data);
	}

	/** Posts the JSON body to the url and returns the answer's text; anything but HTTP 200 throws. */
	public static String post(String url, String body) throws IOException {
		logger.d("[HiveIAP] HiveIAPNetwork request " + url + " : " + body);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = is.read(chunk)) > 0; ) {
				buffer.write(chunk, 0, n);
			}
			String text = buffer.toString("UTF-8");
			logger.d("[HiveIAP] HiveIAPNetwork response : " + text);
			return text;
		} finally {
			connection.disconnect();
		}
	}
}
