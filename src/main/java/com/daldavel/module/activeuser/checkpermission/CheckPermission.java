/*
 * A single shared instance lists which of the module's runtime permissions are not yet granted,
 * starts CheckPermissionActivity to ask for them, and tells the listener when the answer comes
 * back. Phone state is always on the list; external storage is added only after
 * setEnableRequestStoragePermission. Whether the question was asked once is stored through
 * ActiveUserProperties, so it outlasts restarts.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daldavel.module.activeuser.ActiveUserProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the module uses. The request runs in CheckPermissionActivity,
 * which hands the answer back here for the listener.
 */
public class CheckPermission {

    public interface OnActiveUserCheckPermissionListener {
        void onActiveUserCheckPermissionListener();
    }

    private static final CheckPermission instance = new CheckPermission();
    private static final String CHECKED = "permission_checked";

    private boolean requestStorage = false;
    private OnActiveUserCheckPermissionListener listener = null;

    public static CheckPermission getInstance() {
        return instance;
    }

    /** Whether the permissions were asked for once; read from ActiveUserProperties. */
    public boolean isChecked() {
        // Reads the in-memory properties, so it matches the file only after loadProperties has run
        // in this process.
        return "true".equals(ActiveUserProperties.getProperty(CHECKED));
    }

    public void checked(Activity activity) {
        // Loading first binds the storage context; without it, setProperty changes memory but
        // writes no file.
        ActiveUserProperties.loadProperties(activity);
        ActiveUserProperties.setProperty(CHECKED, "true");
    }

    public void setEnableRequestStoragePermission() {
        requestStorage = true;
    }

    public void setListener(OnActiveUserCheckPermissionListener listener) {
        this.listener = listener;
    }

    public String[] getDeniedPermissionList(Activity activity) {
        List<String> denied = new ArrayList<String>();
        denied.add(Manifest.permission.READ_PHONE_STATE);
        if (requestStorage) {
            denied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Walks backwards so a removal does not shift entries still to be checked. For example,
        // with both permissions listed and only storage granted, the result holds just phone
        // state.
        for (int i = denied.size() - 1; i >= 0; i--) {
            if (activity.checkSelfPermission(denied.get(i)) == PackageManager.PERMISSION_GRANTED) {
                denied.remove(i);
            }
        }
        return denied.toArray(new String[0]);
    }

    public void requestPermission(Activity activity) {
        activity.startActivity(new Intent(activity, CheckPermissionActivity.class));
    }

    void onRequestPermissionsResult() {
        if (listener != null) {
            listener.onActiveUserCheckPermissionListener();
        }
    }
}
