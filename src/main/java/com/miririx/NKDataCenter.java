package com.miririx;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据存储中心.
 */

public class NKDataCenter {

    /**
     * Singleton instance of NKDataCenter.
     */
    public static NKDataCenter instance = null;

    /**
     * Save data temporarily, data lifecycle of temp database lasts for the whole time of the game,
     * same to singleton instance.
     */
    private Map<String, String> database;

    /**
     * Save data in sharedPreference internal storage, data lifecycle is as same as the
     * sharedPreference.
     */
    private SharedPreferences sharedPreferences;

    //取得数据仓库单例
    static public NKDataCenter getInstance() {
        if (instance == null) {
            instance = new NKDataCenter();
        }
        return instance;
    }

    //初始化数据仓库
    public void init(Context ctx) {
        // Calling init again replaces the in-memory map, which drops all temp data. Both stores
        // are null until init runs.
        database = new HashMap<String, String>();
        // The preferences file is named after the package.
        sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    //将数据写入临时数据仓库
    public void setTempData(String key, String value) {
        database.put(key, value);
    }

    //从临时数据仓库取出数据
    public String getTempData(String key) {
        return database.get(key);
    }

    //将数据写入固定存储
    public void putData(String key, long value) {
        // apply() persists asynchronously, but reads in this process see the new value at once.
        sharedPreferences.edit().putLong(key, value).apply();
    }

    //将数据写入固定存储
    public void putData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    //将数据写入固定存储
    public void putData(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    //将数据写入固定存储
    public void putData(String key, Boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    //从固定存储删除数据
    public void delData(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    //从固定存储读取数据
    public String getStringData(String key) {
        // An absent key reads as "", never null, so callers test isEmpty.
        return sharedPreferences.getString(key, "");
    }

    //从固定存储读取数据
    public boolean getBooleanData(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    //从固定存储读取数据
    public int getIntData(String key) {
        // An absent key reads as -1, which cannot be told apart from a stored -1.
        return sharedPreferences.getInt(key, -1);
    }
}
