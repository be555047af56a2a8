package com.daldavel.module;

/**
 * The in-app part Initialize takes when no HiveIAP section is given: it has no market to bring up,
 * so it is ready at once and Initialize finishes synchronously.
 */
public class C2SModuleInapp {

    public boolean asyncInitialize = false;

    public C2SModuleError initialize(C2SModuleArgument arg) {
        return new C2SModuleError();
    }
}
