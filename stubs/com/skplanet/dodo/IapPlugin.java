/*
 * Stand-in for the OneStore IAP SDK's request entry point. Not the real SDK: it asks the OneStore
 * stand-in (standin.OneStoreStandIn) for product information and purchases, and answers the
 * callback on the main thread with the response JSON, or with an error.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.OneStoreStandIn;

public class IapPlugin {

    public static final String DEVELOPMENT_MODE = "development";
    public static final String RELEASE_MODE = "release";

    public interface RequestCallback {
        void onResponse(String json);

        void onError(String errorCode, String errorMessage);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void requestProductInfo(String appId, RequestCallback callback) {
        answer(OneStoreStandIn.productInfo(appId), "product information unavailable", callback);
    }

    public void requestPayment(String appId, String productId, RequestCallback callback) {
        answer(OneStoreStandIn.purchase(appId, productId), "payment canceled", callback);
    }

    private void answer(final String json, final String error, final RequestCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                if (json == null) {
                    callback.onError("9100", error);
                } else {
                    callback.onResponse(json);
                }
            }
        });
    }
}
