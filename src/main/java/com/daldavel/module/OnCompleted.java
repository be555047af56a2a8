package com.daldavel.module;

/** The result of a request to one of the module's servers. */
public interface OnCompleted {
    void onSuccess(HiveNetPacket packet);

    void onFail(HiveNetPacket packet, String message);
}
