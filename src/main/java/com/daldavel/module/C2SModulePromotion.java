package com.daldavel.module;

/** The promotion part: its offers need no set-up at Initialize. */
public class C2SModulePromotion {

    public C2SModuleError initialize(C2SModuleArgument arg) {
        return new C2SModuleError();
    }
}
