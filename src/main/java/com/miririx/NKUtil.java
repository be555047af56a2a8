/*
 * Shows a titled message box with one confirm button from any thread, by posting its construction
 * to the activity's UI thread. The null listener means the button only dismisses the box.
 */
package com.miririx;

import android.app.Activity;
import android.app.AlertDialog;

public class NKUtil {

    //弹出提示框，可在任意线程调用
    public static void showAlertDialog(final Activity activity, final String title, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
