package com.daldavel.module.activeuser.useragree;

/** The result of the terms popup: 0 agreed, 1 closed without agreeing, -1 the terms could not be had. */
public interface UserAgreeNotifier {
    void onUserAgreeResult(int result);
}
