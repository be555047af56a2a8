package com.daldavel.module;

/** Receives the results of the calls made without a handler. */
public interface C2SModuleResultDelegate {
    void C2SModuleResult(C2SModuleApi api, C2SModuleArgument arg, C2SModuleError error);
}
