package com.daldavel.peppermint.util;

import android.content.Context;

/** Resolves a resource named like "R.drawable.hive_logo" in the app's package; 0 when absent. */
public class PeppermintResource {

    public static int getID(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
