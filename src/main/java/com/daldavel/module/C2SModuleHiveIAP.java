package com.daldavel.module;

import com.daldavel.module.C2SModuleError.Code;

/**
 * The HiveIAP part Initialize takes when a HiveIAP section is given. The IAP work fills it in;
 * until then it brings up no market, so such an Initialize fails.
 */
public class C2SModuleHiveIAP {

    public boolean asyncInitialize = false;

    public C2SModuleError initialize(C2SModuleArgument arg) {
        return new C2SModuleError("no IAP market", Code.FailOperation);
    }
}
