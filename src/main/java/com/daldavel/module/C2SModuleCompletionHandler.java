package com.daldavel.module;

/** A caller's handler for one call: error is null on success. */
public interface C2SModuleCompletionHandler {
    void onComplete(C2SModuleArgument arg, C2SModuleError error);
}
