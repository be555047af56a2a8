package com.unionpay.mobile.android.hce;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the state of each card-service package. Its handler runs an {@link HceMessageHandler} on the
 * main thread for the messages 2001 (init), 2002 (package updated), 2003 (a package's result Bundle:
 * pkgName, success, result, reserved) and 2005/2006 (abort of a package); each change of a package
 * is told to the listener.
 */
public final class HceController {

    /** Told of a package's state each time it changes. */
    public interface Listener {
        void onPackageUpdated(String pkgName, PackageState state);
    }

    final Map<String, PackageState> packageStates = new HashMap<>();
    final Map<String, ResultHolder> resultHolders = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper(), new HceMessageHandler(this));
    private final Listener listener;
    private final String[] pkgNames;

    public HceController(Listener listener, String... pkgNames) {
        this.listener = listener;
        this.pkgNames = pkgNames;
    }

    /** Registers a fresh state and result holder for each package. */
    void handleInit() {
        for (String pkgName : pkgNames) {
            packageStates.put(pkgName, new PackageState(pkgName));
            resultHolders.put(pkgName, new ResultHolder());
        }
    }

    /** Tells the listener each registered package's first state. */
    void finishInit() {
        for (String pkgName : pkgNames) {
            notifyPackageUpdated(this, pkgName);
        }
    }

    static void notifyPackageUpdated(HceController controller, String pkgName) {
        controller.listener.onPackageUpdated(pkgName, controller.packageStates.get(pkgName));
    }
}
