package com.daldavel.module.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ModuleManager {

	public enum SERVER_STATE {
		LIVE_SERVER,
		STAGING_SERVER,
		SANDBOX_SERVER
	}

	private static ModuleManager instance = new ModuleManager();
	private SERVER_STATE serverState = SERVER_STATE.LIVE_SERVER;

	private ModuleManager() {
	}

	public static ModuleManager getInstance() {
		return instance;
	}

	public SERVER_STATE getServerState() {
		return serverState;
	}

	public void setServerState(SERVER_STATE state) {
		serverState = state;
	}

	public static ModuleDatas getDatas(Context context) {
		return new ModuleDatas(context.getApplicationContext());
	}

	/** The module's app id and device id, kept in the app's preferences. */
	public static class ModuleDatas {
		private static final String PREF_NAME = "module_manager";
		private final Context context;
		private final SharedPreferences pref;

		ModuleDatas(Context context) {
			this.context = context;
			this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}

		public void setAppID(String appId) {
			pref.edit().putString("appid", appId).commit();
		}

		/** The app id set by the module, else the package name. */
		public String getAppID() {
			return pref.getString("appid", context.getPackageName());
		}

		/** This install's device id, made once and kept. */
		public synchronized String getDID() {
			String did = pref.getString("did", null);
			if (did == null) {
				did = UUID.randomUUID().toString();
				pref.edit().putString("did", did).commit();
			}
			return did;
		}
	}
}
