package com.daldavel.module.activeuser;

/** The result of ActiveUser.start: 0 when the device id was obtained, otherwise a failure code. */
public interface ActiveUserNotifier {
    void onActiveUserResult(int result);
}
