/*
 * Loads the app's key-value settings from a properties asset and serves them through typed
 * getters, after first setting the log level of both loggers from a separate "log" asset. One
 * lazily created shared object holds the loaded settings. init must run before any getter, since
 * every getter reads the properties table it creates. String getters return an empty string for
 * missing keys, and integer getters return 0 for missing or unparsable values.
 */
package com.miririx;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class NKConfig {
    /**
     * Created lazily by getInstatnce and shared by all callers.
     */
    public static NKConfig instance = null;
    private final static String LoginHost = "LoginHost";
    private final static String ImplSDK = "ImplSDK";
    private final static String LoginPort = "LoginPort";
    private final static String PLATFORM_ID = "PlatformID";
    private final static String APP_KEY = "APP_KEY";
    private final static String SECURITY_KEY = "SECURITY_KEY";

    private final static String PlatformHost = "PlatformHost";
    private final static String PlatformPort = "PlatformPort";

    private final static String Wechat_APPID = "Wechat_APPID";
    private final static String IAppPayAppID = "IAppPay_AppID";
    private final static String PayHost = "PayHost";
    private final static String PayPort = "PayPort";
    private Properties properties = null;

    public static NKConfig getInstatnce() {
        if (NKConfig.instance == null) {
            NKConfig.instance = new NKConfig();
        }
        return NKConfig.instance;
    }

    public String getImplSDKClassName() {
        // No default here, so a missing ImplSDK key yields null rather than an empty string.
        return this.properties.getProperty(ImplSDK);
    }

    public String getLoginHost() {
        return this.properties.getProperty(LoginHost, "");
    }

    public int getLoginPort() {
        int port = 0;
        try {
            // A missing key parses "0"; a value such as "80a" throws, is logged, and the method
            // returns 0.
            port = Integer.parseInt(this.properties.getProperty(LoginPort, "0"));
        } catch (Exception e) {
            NKLog.MiriRix.e(e);
        }
        return port;
    }

    public String getPayHost() {
        return this.properties.getProperty(PayHost, "");
    }

    public int getPayPort() {
        int port = 0;
        try {
            port = Integer.parseInt(this.properties.getProperty(PayPort, "0"));
        } catch (Exception e) {
            NKLog.MiriRix.e(e);
        }
        return port;
    }

    public String getPlatformHost() {
        return this.properties.getProperty(PlatformHost, "");
    }

    public int getPlatformPort() {
        int port = 0;
        try {
            port = Integer.parseInt(this.properties.getProperty(PlatformPort, "0"));
        } catch (Exception e) {
            NKLog.MiriRix.e(e);
        }
        return port;
    }


    public String getIAppPayAppID() {
        return this.properties.getProperty(IAppPayAppID, "");
    }

    public String getWechatAppID() {
        return this.properties.getProperty(Wechat_APPID, "");
    }

    public String getPlatformID() {
        return this.properties.getProperty(PLATFORM_ID, "");
    }

    public String getAppKey() {
        return this.properties.getProperty(APP_KEY, "");
    }

    public String getAppSecurityKey() {
        return this.properties.getProperty(SECURITY_KEY, "");
    }

    /**
     * Looks up any key; missing keys give "".
     */
    public String getConfigValue(String parameter) {
        return this.properties.getProperty(parameter, "");
    }

    public int getConfigIntValue(String parameter) {
        int value = 0;
        try {
            value = Integer.parseInt(this.properties.getProperty(parameter, "0"));
        } catch (Exception e) {
            NKLog.MiriRix.e(e);
        }
        return value;
    }

    /**
     * init config file
     */

    public void init(Context context, String file) {
        // A new table replaces any earlier one, so calling init again drops the previous settings
        // before the new file is read.
        this.properties = new Properties();

        try {
            // The first line of the "log" asset sets verbosity. "verbose" or "debug" select that
            // level, and any other text, or none, gives ERROR. When the asset cannot be opened,
            // both loggers fall back to ERROR.
            InputStreamReader reader = new InputStreamReader(context.getAssets().open("log"));
            BufferedReader bufferedReader = new BufferedReader(reader);
            String level = bufferedReader.readLine();
            bufferedReader.close();

            int logLevel = Log.ERROR;
            // The match is exact and case-sensitive: "Debug" or "debug " gives ERROR.
            if ("verbose".equals(level)) {
                logLevel = Log.VERBOSE;
            } else if ("debug".equals(level)) {
                logLevel = Log.DEBUG;
            }
            NKLog.MiriRix.setLevel(logLevel);
            NKLog.gRPC.setLevel(logLevel);
        } catch (IOException e) {
            NKLog.MiriRix.setLevel(Log.ERROR);
            NKLog.gRPC.setLevel(Log.ERROR);
            NKLog.MiriRix.e(e);
        }

        try {
            InputStream in = context.getAssets().open(file);
            this.properties.load(in);
            in.close();
        } catch (IOException e) {
            NKLog.MiriRix.e(e);
            // Without the settings file the process exits with status 0 instead of continuing with
            // an empty table.
            System.exit(0);
        }
    }
}
