package com.miririx.example;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.mobile.android.hce.HceController;

/**
 * The example game: the host's part only. Each part's main flow runs from here and every
 * callback is printed.
 */
public class ExampleGame extends Activity {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("application " + getApplication().getClass().getName() + " started");

        HceController hce = new HceController((pkg, state) -> print("hce " + state), "card.one", "card.two");
        hce.handler.sendEmptyMessage(2001);
        Bundle result = new Bundle();
        result.putString("pkgName", "card.one");
        result.putBoolean("success", true);
        result.putString("result", "cards");
        hce.handler.obtainMessage(2003, result).sendToTarget();
        hce.handler.obtainMessage(2005, "card.two").sendToTarget();
    }
}
