package com.daldavel.module;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.C2SModuleError.Code;

import standin.push.PushLibrary;

/** The push part: registers this device with the push service, which targets it by vid. */
public class C2SModulePush {

    public PushLibrary libPush = null;

    public C2SModulePush(C2SModuleArgument arg) {
        libPush = new PushLibrary(ApplicationContextProvider.getContext().getPackageName());
    }

    public C2SModuleError initialize(C2SModuleArgument arg) {
        if (libPush.register(arg.getString("senderId")) == null) {
            return new C2SModuleError("push registration failed", Code.FailOperation);
        }
        return new C2SModuleError();
    }
}
