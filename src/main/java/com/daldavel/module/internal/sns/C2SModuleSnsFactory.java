package com.daldavel.module.internal.sns;

import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;

/** Makes the sns part Initialize uses. */
public class C2SModuleSnsFactory {

    public static C2SModuleSns create() {
        return new C2SModuleSnsHub();
    }
}
