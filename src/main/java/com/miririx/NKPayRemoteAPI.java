/*
 * Sends a pay order to the pay gRPC server off the UI thread and hands the reply to a callback
 * supplied by the caller. createOrder copies product, user, device and platform fields into an
 * Order message, then starts a CreateOrderTask on the UI thread. The task shows a progress dialog
 * that can't be cancelled and makes up to three blocking buildOrder calls, each on a new plaintext
 * channel. In onPostExecute it dismisses the dialog, passes the reply to the callback and shuts
 * the channel down; the reply is null after three failures.
 */
package com.miririx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.miririx.nano.PayGrpc;
import com.miririx.nano.PayProto;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.util.concurrent.TimeUnit;

public class NKPayRemoteAPI {

    public static void createOrder(final Activity activity,
                                   String uuid,
                                   String userName,
                                   String mode,
                                   NKPayInfo payInfo,
                                   final CreateOrderCallback callback) {

        PayProto.Order request =  new PayProto.Order();
        request.uUID = uuid;
        request.productID = payInfo.getProductId();
        request.productName = payInfo.getProductName();
        request.mODE = mode;
        request.userName = userName;
        // getAmount is divided by 100 in float and turned into a string, e.g. 1234 becomes "12.34"
        // and 100 becomes "1.0".
        request.amount =  String.valueOf(payInfo.getAmount()/100.0f);
        request.zoneID = NKBaseSDK.getInstance().getLineID();
        request.extra = payInfo.getExtra();
        request.deviceType = NKDeviceUtil.getInstance().getDeviceModel();
        request.channel = String.valueOf(NKBaseSDK.getInstance().getPlatformID());
        request.gameID = NKBaseSDK.getInstance().getGameID();
        request.iMEI = NKDeviceUtil.getInstance().getImei();
        request.iPv4 = NKDeviceUtil.getInstance().getOuterWebIp4();
        request.iPv6 = NKDeviceUtil.getInstance().getIPv6();
        request.mAC = NKDeviceUtil.getInstance().getMacAddress();
		request.oS = "android";

        // An AsyncTask has to be created and executed on the UI thread, so the task is started
        // from runOnUiThread. A failure to start it is logged and shown as an alert instead of
        // being thrown to the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // in UIThread
                try{
                    new CreateOrderTask(activity, callback).execute(request);
                }catch(Exception ex) {
                    NKLog.gRPC.e(ex);
                    NKUtil.showAlertDialog(activity, "错误", "未知错误，请重启游戏进程");
                }
            }
        });
    }

    /**
     * Each task owns its own channel and stub, so two orders in flight don't share a connection;
     * an instance can run only once, as AsyncTask requires.
     */
    public static class CreateOrderTask extends AsyncTask<PayProto.Order, Void, PayProto.OrderReply> {
        private ManagedChannel managedChannel;
        private PayGrpc.PayBlockingStub payStub;
        private Activity mActivity;
        private CreateOrderCallback mCallback;

        public CreateOrderTask(Activity activity, CreateOrderCallback callback) {
            mActivity = activity;
            mCallback = callback;
            // The dialog is built in the constructor, which runs on the UI thread, so onPreExecute
            // can show it at once.
            dialog = new ProgressDialog(activity);
        }

        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog.setMessage("工作中，请稍候...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected PayProto.OrderReply doInBackground(PayProto.Order... para) {
            PayProto.OrderReply reply = null;
            int count = 0;
            int maxTries = 3;
            // Each pass reads host and port again and shuts the previous channel before building a
            // new one. A successful call breaks out of the loop. Each exception raises count, and
            // at the third failure the loop shows an alert and exits with reply still null.
            while(true) {
                try {
                    String serverAddress = NKConfig.getInstatnce().getPayHost();
                    int port = NKConfig.getInstatnce().getPayPort();
                    if (managedChannel != null) {
                        managedChannel.shutdown();
                    }
                    managedChannel = OkHttpChannelBuilder.forAddress(serverAddress, port)
                            .usePlaintext(true)
                            .build();
                    payStub = PayGrpc.newBlockingStub(managedChannel);
                    reply = payStub.buildOrder(para[0]);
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
        protected void onPostExecute(PayProto.OrderReply result) {
            // The callback runs only after the dialog is gone, and it receives null when every try
            // failed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            mCallback.createOrderReply(result);

            try {
                // Waits at most one second for the channel to terminate; an interrupt is restored
                // on the thread rather than swallowed.
                managedChannel.shutdown().awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Receives the order reply on the UI thread, or null after the third failed try.
     */
    public interface CreateOrderCallback {
        void createOrderReply(PayProto.OrderReply reply);
    }
}
