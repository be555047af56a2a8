/*
 * Runs as the callback of an Android Handler and turns each incoming Message into an update of the
 * shared HceController. What code 2001 runs handleInit and then finishInit, 2002 calls
 * notifyPackageUpdated for the named package, 2003 records an outcome for a package, and 2005 and
 * 2006 mark a package aborted. For 2003, 2005 and 2006 the handler reads an entry from the
 * controller's packageStates (and, for the last two, resultHolders) map, changes it, stores it
 * back and only then calls notifyPackageUpdated for that package.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.Logger2;

final class HceMessageHandler implements Handler.Callback {
    final HceController controller;

    HceMessageHandler(HceController hceController) {
        this.controller = hceController;
    }

    @Override
    public final boolean handleMessage(Message message) {
        Bundle bundle;
        String pkgName;
        PackageState packageState;
        switch (message.what) {
            case 2001:
                // Runs handleInit and then finishInit, in that order.
                this.controller.handleInit();
                this.controller.finishInit();
                break;
            case 2002:
                HceController.notifyPackageUpdated(this.controller, (String) message.obj);
                break;
            case 2003:
                // A null bundle is ignored; otherwise the keys pkgName, success, result and
                // reserved describe the outcome for one package.
                bundle = (Bundle) message.obj;
                if (bundle != null) {
                    pkgName = bundle.getString("pkgName");
                    boolean success = bundle.getBoolean("success");
                    String result = bundle.getString("result");
                    String reserved = bundle.getString("reserved");
                    Logger2.log("hcetag", "result: " + result);
                    packageState = this.controller.packageStates.get(pkgName);
                    // The first report for a package creates its state; result and reserved are
                    // stored only when success is true, but the state is marked done either way.
                    if (packageState == null) {
                        packageState = new PackageState(pkgName);
                    }
                    if (success) {
                        packageState.setResult(result);
                        packageState.setReserved(reserved);
                    }
                    packageState.markDone();
                    // Put back so a newly created state is in the map before notifyPackageUpdated
                    // runs.
                    this.controller.packageStates.put(pkgName, packageState);
                    HceController.notifyPackageUpdated(this.controller, pkgName);
                }
                break;
            // Both codes share one path: the package's state and result holder are each marked
            // aborted and written back, then notifyPackageUpdated is called.
            case 2005:
            case 2006:
                pkgName = (String) message.obj;
                packageState = this.controller.packageStates.get(pkgName);
                ResultHolder resultHolder = this.controller.resultHolders.get(pkgName);
                packageState.markAborted();
                this.controller.packageStates.put(pkgName, packageState);
                resultHolder.markAborted();
                this.controller.resultHolders.put(pkgName, resultHolder);
                HceController.notifyPackageUpdated(this.controller, pkgName);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage for every message,
        // including the ones handled here.
        return false;
    }
}
