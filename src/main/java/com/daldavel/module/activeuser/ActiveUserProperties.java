package com.daldavel.module.activeuser;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * What ActiveUser keeps between runs (the device id, the agreed terms, whether permissions were
 * checked), in a properties file in the app's storage.
 */
public class ActiveUserProperties {

    private static final String FILE_NAME = "activeuser.properties";
    private static Context context = null;
    private static final Properties properties = new Properties();

    public static synchronized void loadProperties(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** Sets (or, with null, removes) a value and stores the file. */
    public static synchronized void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        if (context == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
