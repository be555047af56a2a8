/*
 * Stand-in for the BTGame SDK's float view (com.zqhy.sdk): a plain small view in an overlay
 * window; clicking it asks to switch account.
 */
package com.zqhy.sdk.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zqhy.sdk.platform.btgame.BTGameSDKApi;

public class FloatViewManager {

    private static FloatViewManager instance;
    private final Context context;
    private TextView floatView;

    private FloatViewManager(Context context) {
        this.context = context;
    }

    public static FloatViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatViewManager(context);
        }
        return instance;
    }

    public void showFloat() {
        if (floatView == null) {
            floatView = new TextView(context);
            floatView.setText("BT");
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTGameSDKApi.getInstance().switchAccount();
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(floatView, params);
        }
        floatView.setVisibility(View.VISIBLE);
    }

    public void hideFloat() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void destroyFloat() {
        if (floatView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(floatView);
            floatView = null;
        }
    }
}
