package com.miririx;

import android.util.Log;

/**
 * Named loggers. A message is written when its level is at or above the logger's level, which
 * NKConfig sets from the "log" asset (ERROR until then).
 */
public class NKLog {

    public static final NKLog MiriRix = new NKLog("MiriRix");
    public static final NKLog gRPC = new NKLog("gRPC");

    private final String tag;
    private int level = Log.ERROR;

    private NKLog(String tag) {
        this.tag = tag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void d(String format, Object... args) {
        if (level <= Log.DEBUG) {
            Log.d(tag, format(format, args));
        }
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void e(Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
