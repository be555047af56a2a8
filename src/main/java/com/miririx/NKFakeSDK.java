package com.miririx;

/**
 * The placeholder getInstance gives while no SDK is loaded: it only logs.
 */
public class NKFakeSDK extends NKBaseSDK {

    @Override
    public int getPlatformID() {
        return 0;
    }

    @Override
    public String getVersion() {
        return "0";
    }

    @Override
    public boolean hasQuitPanel() {
        return false;
    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public void sdkInit() {
        NKLog.MiriRix.d("sdkInit: no SDK loaded");
    }

    @Override
    public void sdkPay() {
        NKLog.MiriRix.d("sdkPay: no SDK loaded");
    }
}
