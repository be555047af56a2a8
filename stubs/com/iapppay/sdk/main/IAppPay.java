/*
 * Stand-in for the iapppay payment SDK (com.iapppay.*): not the real pay UI or service. startPay
 * checks the order was made for the app id given to init; it answers UNPAID (2, cancelled) unless
 * test code set it to paid, and then answers 0 with a pay result signed with this stand-in
 * platform's own RSA key (its public key is the AB_PUBLIC_KEY meta-data).
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

import org.json.JSONObject;

public class IAppPay {

    private static final String PLATFORM_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALsd2JAniem2lAmH7h6Ag/6M0YkYiLSkVPcLWxgO9d3LyQfnuROhw6QEuUVLUwAii1X3Q59+Lt9DJFPAT3eAeSUwHxp35nC8no4KdGJwqXw14KxwZfaBr696Mr0bNunkz2tPELMFzAtlZwdMnWLmLrgDRR9OMqLJaU9x0/CeBgnzAgMBAAECgYEArOANRloRVAloSkn42Nt5l8N4j8ZH/0VYbopiVh70Tz/I8vHHD3lD7JSkq33FKHnB6+Gv63pESeeZd3tUsB7VTM4q0WoQNpJYwVq6AaVuuqSRjYeiUH+afakUbGgZQWhHfXN+vvN5QhR3U2zQL8Y6GtLFkocSaAjvt31l7PotlvECQQDpBVwIuHWyZ5EzZ2RpbOXbMiP20NppV66s4dsaY/Ug07l25l8oK17+bz4eV/yJEEjGl5/Y9a0sfwjhjdYNRfA5AkEAzZGgNX6fWGbGB9tmlq6YMTACp4Hn29ZRMdTkGRxqRppUZcsckSnpTrS/WaBe7vWYo09uuIxAIkZwiMR1qTtziwJBAIFQ2hx00cxqMWiHjm/7YSxeDRtiGHOxl1yWEtP4eQb4uMpFWrWeLB+jeKO6TIl8IgckCi+LV8mDzlfuMMY48/ECQCucybCPvJ60ry7bjVhKkl9dIDMJjHdHcNJxqDLrpGB2PZGbFeR2T9ky36XUME/iKw/6ujLNDo43A4kApTXSNyECQFZ+s/iP+tycxjWgpkrnQUXoOw+tEpJ1n4H0N5izt94q2ThsIIGr+Z+pO4KBGLEKOi+k6FI6V80+e33EwJ/xCtc=";

    private static String appid;
    private static boolean paid;

    /** Test code only. */
    public static void setPaid(boolean paid) {
        IAppPay.paid = paid;
    }

    public static void init(Activity activity, int screenType, String appid) {
        IAppPay.appid = appid;
    }

    public static void startPay(Activity activity, final String transdata, final IPayResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject order;
                try {
                    order = new JSONObject(IAppPayOrderUtils.unpack(transdata)[0]);
                } catch (Exception e) {
                    callback.onPayResult(3, null, "bad order");
                    return;
                }
                if (appid == null || !appid.equals(order.optString("appid"))) {
                    callback.onPayResult(3, null, "unknown app");
                } else if (!paid) {
                    callback.onPayResult(2, null, "cancelled");
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("cporderid", order.optString("cporderid"));
                        result.put("transid", "T" + System.currentTimeMillis());
                        result.put("appuserid", order.optString("appuserid"));
                        result.put("money", order.optDouble("price"));
                        result.put("result", 0);
                        callback.onPayResult(0, IAppPayOrderUtils.pack(result.toString(), PLATFORM_KEY), "paid");
                    } catch (Exception e) {
                        callback.onPayResult(3, null, e.toString());
                    }
                }
            }
        });
    }
}
