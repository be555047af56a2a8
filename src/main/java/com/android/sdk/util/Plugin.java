/*
 * Sends JSON requests to the HY server and hands each reply back on the main thread. request
 * starts a new thread per call, POSTs the body to HY_SERVER plus the path, parses the whole
 * response as one JSON object and posts it to the callback through a main-looper Handler. Any
 * failure gives the callback null instead. submitRoleInfo builds the role body and maps the reply
 * to a stateCode, using -1 when there is no reply.
 */
package com.android.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.sdk.lg.port.HYSDK;
import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPaybase.SubmitRoleInfoCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HY服 接口: JSON requests to the server the HY_SERVER meta-data names, and the role report.
 */
public class Plugin {
	private static Plugin instance;

	/**
	 * Gets the server's reply on the main thread, or null when the request failed.
	 */
	public interface RequestCallBack {
		void onReply(JSONObject reply);
	}

	private Plugin() {
	}

	public static Plugin getInstance(Activity activity) {
		if (instance == null) {
			instance = new Plugin();
		}
		return instance;
	}

	/**
	 * 上报角色信息; the HY login user goes with it when a login SDK is given.
	 */
	public void submitRoleInfo(Activity activity, HYSDK sdk, String appid, RoleBean roleBean,
			final SubmitRoleInfoCallBack callBack) {
		// The user id is taken only from a given SDK, so a null sdk sends the role without one.
		final String userId = sdk == null ? null : sdk.getUserId();
		JSONObject role = new JSONObject();
		try {
			role.put("appid", appid);
			role.put("userid", userId);
			role.put("roleId", roleBean.getRoleId());
			role.put("roleName", roleBean.getRoleName());
			role.put("serverId", roleBean.getServerId());
			role.put("serverName", roleBean.getServerName());
		} catch (JSONException e) {
			SDKDebug.relog("Plugin.submitRoleInfo(): " + e);
		}
		request("role", role, new RequestCallBack() {
			@Override
			public void onReply(JSONObject reply) {
				if (reply == null) {
					callBack.submitRoleInfoCompleted(-1, "network error", userId);
				} else {
					// A reply without a code reports -1.
					callBack.submitRoleInfoCompleted(reply.optInt("code", -1), reply.optString("msg"), userId);
				}
			}
		});
	}

	public static void request(final String path, final JSONObject body, final RequestCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				try {
					// The server string and path are joined with no separator added, so the
					// HY_SERVER value must end where the path should begin.
					HttpURLConnection conn = (HttpURLConnection) new URL(PlatformInfoStore.getHY_SERVER() + path).openConnection();
					// Each timeout is 10 seconds, after which the failure is caught and the reply
					// stays null.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// setDoOutput turns the request into a POST carrying the JSON body.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder text = new StringBuilder();
					// Lines are joined without newlines, which leaves JSON unchanged since
					// newlines there are only whitespace.
					for (String line; (line = reader.readLine()) != null; ) {
						text.append(line);
					}
					reader.close();
					// A body that is not a JSON object throws here, as does an HTTP error status
					// at getInputStream, and both leave reply null.
					reply = new JSONObject(text.toString());
				} catch (Exception e) {
					SDKDebug.relog("Plugin.request(" + path + "): " + e);
				}
				final JSONObject result = reply;
				// Posting to the main looper keeps every callback on the UI thread whatever the
				// outcome, so callbacks run only while that looper is processing messages.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.onReply(result);
					}
				});
			}
		}).start();
	}
}
