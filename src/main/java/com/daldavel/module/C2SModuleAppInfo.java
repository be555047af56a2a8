/*
 * One shared instance keeps the app id for the whole process; each setAppId call replaces the
 * earlier value.
 */
package com.daldavel.module;

/** The app id that Initialize resolved. */
public class C2SModuleAppInfo {

    private static final C2SModuleAppInfo instance = new C2SModuleAppInfo();

    private String appId;

    public static C2SModuleAppInfo getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
