/*
 * Sends a login conversion request to the platform-login gRPC server, carrying a uuid and token
 * together with device and location details. A singleton, created on first use, shares one static
 * channel and blocking stub. init builds them, and the blocking loginConvert uses them directly,
 * returning null on any error. The asynchronous loginConvert runs a LoginConvertTask that rebuilds
 * the channel on each try, pauses three seconds between tries, gives up after three and hands the
 * reply or null to a callback. Because the channel and stub are static, a rebuild or shutdown in
 * the task also replaces them for init and the blocking overload.
 */
package com.miririx;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;

import com.miririx.nano.PlatformLoginGrpc;
import com.miririx.nano.PlatformProto;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.util.concurrent.TimeUnit;

public class NKPlatformRemoteAPI {

    public static NKPlatformRemoteAPI instance = null;

    private static ManagedChannel managedChannel;
    private static PlatformLoginGrpc.PlatformLoginBlockingStub platformStub;

    /**
     * Creates the instance on the first call and returns the same one afterward; it does not call
     * init.
     */
    public static NKPlatformRemoteAPI getIntance(){
        if (instance == null) {
            instance = new NKPlatformRemoteAPI();
        }
        return instance;
    }
    /**
     * Must run before the blocking loginConvert, which calls the stub directly. It returns false
     * if reading the config or building the channel throws.
     */
    public boolean init() {
        try {
            String serverAddress = NKConfig.getInstatnce().getPlatformHost();
            int port = NKConfig.getInstatnce().getPlatformPort();
            managedChannel = OkHttpChannelBuilder.forAddress(serverAddress, port)
                    .usePlaintext(true)
                    .build();
            platformStub = PlatformLoginGrpc.newBlockingStub(managedChannel);
        } catch (Exception e) {
            NKLog.gRPC.e(e);
            return false;
        }
        return true;
    }

    /**
     * Blocks the calling thread until the server answers, so it must not run on the UI thread. Any
     * failure, including a stub that init never set, is logged and returned as null.
     */
    public PlatformProto.LoginReply loginConvert(String uuid, String token) {
        try {
            PlatformProto.LoginRequest request =  new PlatformProto.LoginRequest();
            request.uUID = uuid;
            request.token = token;
            request.deviceInfo = new PlatformProto.DeviceInfo();
            request.deviceInfo.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
            request.deviceInfo.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
            request.deviceInfo.gameID = NKBaseSDK.getInstance().getGameID();
            request.deviceInfo.iMEI = NKDeviceUtil.getInstance().getImei();
            // This request uses getIPv4, while the pay order uses getOuterWebIp4.
            request.deviceInfo.iPv4 = NKDeviceUtil.getInstance().getIPv4();
            request.deviceInfo.iPv6 = NKDeviceUtil.getInstance().getIPv6();
            request.deviceInfo.mAC = NKDeviceUtil.getInstance().getMacAddress();
            Location location = NKDeviceUtil.getInstance().getLocation();
            // Latitude and longitude are filled only when a location is available; otherwise they
            // keep the message defaults.
            if (location != null) {
                request.deviceInfo.latitude = String.valueOf(location.getLatitude());
                request.deviceInfo.longitude = String.valueOf(location.getLongitude());
            }
            request.deviceInfo.oS = "android";

            return platformStub.login(request);
        }catch (Exception e) {
            NKLog.gRPC.e(e);
            return null;
        }
    }

    /**
     * Builds the same request as the blocking overload and runs it in a task. Unlike the pay path
     * it does not post to the UI thread itself, so the caller must already be on it for
     * AsyncTask.execute.
     */
    public void loginConvert(final Activity mainActivity,
                             String uuid,
                             String token,
                             final LoginConvertCallback callback) {

        PlatformProto.LoginRequest request =  new PlatformProto.LoginRequest();
        request.uUID = uuid;
        request.token = token;
        request.deviceInfo = new PlatformProto.DeviceInfo();
        request.deviceInfo.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
        request.deviceInfo.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
        request.deviceInfo.gameID = NKBaseSDK.getInstance().getGameID();
        request.deviceInfo.iMEI = NKDeviceUtil.getInstance().getImei();
        request.deviceInfo.iPv4 = NKDeviceUtil.getInstance().getIPv4();
        request.deviceInfo.iPv6 = NKDeviceUtil.getInstance().getIPv6();
        request.deviceInfo.mAC = NKDeviceUtil.getInstance().getMacAddress();
        Location location = NKDeviceUtil.getInstance().getLocation();
        if (location != null) {
            request.deviceInfo.latitude = String.valueOf(location.getLatitude());
            request.deviceInfo.longitude = String.valueOf(location.getLongitude());
        }
        request.deviceInfo.oS = "android";

        try{
            new LoginConvertTask(mainActivity, callback).execute(request);
        }catch(Exception ex)
        {
            NKLog.gRPC.e(ex);
            NKUtil.showAlertDialog(mainActivity, "错误", "未知错误，请重启游戏进程");
        }
    }

    /**
     * No dialog is shown for login, so onPreExecute does nothing.
     */
    public static class LoginConvertTask extends AsyncTask<PlatformProto.LoginRequest, Void, PlatformProto.LoginReply> {
        private Activity mActivity;

        LoginConvertCallback mCallback;

        public LoginConvertTask(Activity activity, LoginConvertCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected PlatformProto.LoginReply doInBackground(PlatformProto.LoginRequest ... para) {
            PlatformProto.LoginReply reply = null;
            int count = 0;
            int maxTries = 3;
            while(true) {
                try {
                    NKLog.gRPC.d("count"+count);
                    // Retries wait three seconds first: with three tries the loop sleeps at most
                    // twice, about six seconds in total. An interrupt during the sleep is caught
                    // and counted like any other failure.
                    if (count > 0) {
                        Thread.sleep(3000);
                    }
                    String serverAddress = NKConfig.getInstatnce().getPlatformHost();
                    int port = NKConfig.getInstatnce().getPlatformPort();
                    // This replaces the static channel, so the first try shuts down a channel made
                    // by init.
                    if (managedChannel != null) {
                        managedChannel.shutdown();
                    }
                    managedChannel = OkHttpChannelBuilder.forAddress(serverAddress, port)
                            .usePlaintext(true)
                            .build();
                    platformStub = PlatformLoginGrpc.newBlockingStub(managedChannel);
                    reply = platformStub.login(para[0]);
                    break;
                } catch (Exception e) {
                    NKLog.gRPC.e(e);
                    count = count + 1;
                    if (count == maxTries){
                        NKUtil.showAlertDialog(mActivity, "错误", "未知错误，请重启游戏进程");
                        break;
                    }
                }
            }
            return reply;
        }

        @Override
        protected void onPostExecute(PlatformProto.LoginReply result) {
            // After the callback the shared channel is shut down, so the blocking overload needs
            // init again before it can reach the server.
            mCallback.loginConvert(result);
            try {
                managedChannel.shutdown().awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Called on the UI thread with the login reply, or with null after the third failure.
     */
    public interface LoginConvertCallback {
        void loginConvert(PlatformProto.LoginReply reply);
    }
}
