package com.daldavel.module.hiveiap;

import android.text.TextUtils;

/**
 * The signed-in user every market and gateway request carries. Either id may be empty, but not
 * both.
 */
public class HiveIAPUser {

	private final String uid;
	private final String uidSessionkey;
	private final String vid;
	private final String vidSessionkey;

	public HiveIAPUser(String uid, String uidSessionKey, String vid,
			String vidSessionKey) throws HiveIAPException {
		if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(vid)) {
			throw new HiveIAPException("[HiveIAP] user error: uid and vid are empty");
		}
		this.uid = uid;
		this.uidSessionkey = uidSessionKey;
		this.vid = vid;
		this.vidSessionkey = vidSessionKey;
	}

	public String getUid() {
		return uid;
	}

	public String getUidSessionkey() {
		return uidSessionkey;
	}

	public String getVid() {
		return vid;
	}

	public String getVidSessionkey() {
		return vidSessionkey;
	}
}
