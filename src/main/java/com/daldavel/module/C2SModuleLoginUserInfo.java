/*
 * One shared instance keeps the uid, vid and their session keys for the current login.
 * setLoginUserInfo replaces all four under the instance lock, and each getter takes the same lock,
 * so no single read sees a half-written update; clear sets all four to null through the same path.
 */
package com.daldavel.module;

/** The user of the current login: set by Login, cleared by Logout. */
public class C2SModuleLoginUserInfo {

    private static final C2SModuleLoginUserInfo instance = new C2SModuleLoginUserInfo();

    private String uid;
    private String uidSessionKey;
    private String vid;
    private String vidSessionKey;

    public static C2SModuleLoginUserInfo getInstance() {
        return instance;
    }

    public synchronized void setLoginUserInfo(String uid, String uidSessionKey, String vid, String vidSessionKey) {
        this.uid = uid;
        this.uidSessionKey = uidSessionKey;
        this.vid = vid;
        this.vidSessionKey = vidSessionKey;
    }

    public void clear() {
        setLoginUserInfo(null, null, null, null);
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized String getUidSessionKey() {
        return uidSessionKey;
    }

    public synchronized String getVid() {
        return vid;
    }

    public synchronized String getVidSessionKey() {
        return vidSessionKey;
    }
}
