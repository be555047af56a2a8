/*
 * Adapts one payment SDK and the HYSDK login SDK to the SDKPaybase contract. initialize must run
 * first, because it stores the activity and creates the HYSDK that show, logout and enterGame use.
 * A successful login is passed through getHYUserId before it reaches the game. pay builds signed
 * order data, starts the payment on the main thread and maps the payment SDK's result codes to the
 * shared pay listener. One shared instance is kept in a static field.
 */
package com.android.sdk.ext;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.sdk.lg.port.HYSDK;
import com.android.sdk.lg.port.LoginSDKListener;
import com.android.sdk.port.InitInfo;
import com.android.sdk.port.InitListener;
import com.android.sdk.port.LoginListener;
import com.android.sdk.port.PayInfo;
import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPay;
import com.android.sdk.port.SDKPaybase;
import com.android.sdk.util.Plugin;
import com.android.sdk.util.SDKDebug;
import com.android.sdk.util.StringTable;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

/**
 * 爱贝适配文件
 *
 */
public class ThirdPayRealize_AB extends SDKPaybase {
	/**
	 * Created in initialize and null until then, so show, logout and enterGame need initialize to
	 * have run.
	 */
	private HYSDK sdk;
	/**
	 * Only the one-argument constructor sets this, so an instance made by getInstance keeps 0;
	 * here it is read only in log lines.
	 */
	private int channel;
	/**
	 * Shared by getInstance and getYHInstance: whichever runs first creates it, and any later call
	 * of either returns that same object, whatever its channel.
	 */
	private static ThirdPayRealize_AB instance = null;
	/**
	 * Saved in initialize for enterGame, which gets no activity of its own.
	 */
	private Activity activity;

	private ThirdPayRealize_AB(int channel) {
		this.channel = channel;
	}

	private ThirdPayRealize_AB() {

	}

	public static ThirdPayRealize_AB getInstance() {
		if (instance == null) {
			instance = new ThirdPayRealize_AB();
		}
		return instance;
	}

	/**
	 * 爱贝获取订单数据
	 * 
	 * @param payParams
	 * @param orderId
	 * @param appkey
	 * @param privatekey
	 * @return 签名后的订单数据
	 */
	final String getTransdata(PayInfo payParams, String orderId, String appkey, String privatekey) {
		// The ware id is fixed at 1, and the price string is parsed with Float.valueOf, which
		// throws NumberFormatException if it is not a number.
		IAppPayOrderUtils payOrder = new IAppPayOrderUtils();
		payOrder.setAppid(appkey);
		payOrder.setWaresid(1);
		payOrder.setPrice(Float.valueOf(payParams.getPrice()));
		payOrder.setCporderid(orderId);
		payOrder.setAppuserid(payParams.getUserid());
		payOrder.setWaresname(payParams.getWaresname());
		// 订单附加信息：APPID 与 HY服 orderID
		payOrder.setCpprivateinfo(payParams.getAppid() + StringTable.getStringFromTable(new int[]{41}) + payParams.getOrderid());
		payOrder.setNotifyurl("");
		// Signs the order fields with the private key; the returned string is what pay hands to
		// IAppPay.startPay.
		return payOrder.getTransdata(privatekey);
	}

	/**
	 * Same as getInstance, except that a first call here gives the instance channel 1.
	 */
	public static ThirdPayRealize_AB getYHInstance() {
		if (instance == null) {
			instance = new ThirdPayRealize_AB(1);
		}
		return instance;
	}

	@Override
	public void initialize(final Activity activity, InitInfo initInfo, final InitListener initListener) {
		this.activity = activity;
		// The payment SDK is set up with the app id from PlatformInfoStore and the orientation
		// from initInfo, before HYSDK is created with the game's app id.
		String appKey = PlatformInfoStore.getAB_APP_ID();
		IAppPay.init(activity, initInfo.getOrientation(), appKey);
		sdk = new HYSDK();
		sdk.init(activity, initInfo.getAppid());
		// Success (0) is reported right away on the calling thread, without waiting on either SDK.
		initListener.initCompleted(0, null);
	}

	@Override
	public void show(final Activity activity, final LoginListener loginListener) {
		SDKDebug.log("ThirdPayRealize_AB.show(): channel = " + channel);
		sdk.show(activity, new LoginSDKListener() {

			@Override
			public void onLoginCompleted(int stateCode, String message, String hyUserId) {
				// A successful login's id is mapped to an HY user id before the game's listener hears
				// of it; a failed or cancelled one is reported as failed (1).
				if (stateCode != 0) {
					loginListener.onLoginCompleted(1, message, null);
					return;
				}
				getHYUserId(activity, hyUserId, loginListener);
			}

			@Override
			public void onLogoutCompleted(int stateCode, String message, String userId) {
				loginListener.onLogoutCompleted(stateCode, message, userId);
			}

			@Override
			public void onBindMobileCompleted(int stateCode) {

			}
		});
	}

	@Override
	public void logout(Activity activity, final LoginListener loginListener) {
		// Both login and logout callbacks from HYSDK are forwarded as a logout result, so the
		// game's listener only ever hears onLogoutCompleted here.
		sdk.logout(activity, new LoginSDKListener() {

			@Override
			public void onLoginCompleted(int stateCode, String message, String userId) {
				loginListener.onLogoutCompleted(stateCode, message, userId);
			}

			@Override
			public void onLogoutCompleted(int stateCode, String message, String userId) {
				loginListener.onLogoutCompleted(stateCode, message, userId);
			}

			@Override
			public void onBindMobileCompleted(int stateCode) {

			}
		});
	}

	@Override
	public void pay(final Activity activity, final PayInfo payParams) {
		SDKDebug.log("ThirdPayRealize_AB.pay(): channel = " + channel);
		// The payment starts from a Handler on the main looper, so startPay runs on the main
		// thread even when pay is called from another thread. The message's what carries the pay
		// type, and handleMessage starts the payment only when the two match.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (payParams.getType() == msg.what) {
					SDKDebug.log("IAppPay:start==");
					SDKDebug.log("getOrderId() = " + payParams.getOrderId());
					SDKDebug.log("getAppkey() = " + payParams.getAppkey());
					SDKDebug.log("getPrivatekey() = " + (payParams.getPrivatekey() == null ? "null" : "***"));
					IAppPay.startPay(activity,
							getTransdata(payParams, payParams.getOrderId(), payParams.getAppkey(), payParams.getPrivatekey()),
							new IPayResultCallback() {

								@Override
								public void onPayResult(int resultCode, String signvalue, String resultInfo) {
									SDKDebug.log("ThirdPayRealize_AB.onPayResult(): resultCode = " + resultCode);
									// Result codes map as follows: 0 goes to the signature check,
									// 2 reports -2, 4 reports nothing, and any other code reports
									// -1.
									switch (resultCode) {
									case 0:
										// 验证签名数据
										boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, payParams.getPublickey());
										SDKDebug.log("ThirdPayRealize_AB.onPayResult(): payState = " + payState);
										// A signature that checks out against the public key leads
										// on to verifytPayResult; one that fails is reported as
										// -1, like any other failure.
										if (payState) {
											verifytPayResult(activity);
										} else {
											mPayListener.onCompleted(-1, payParams);
										}
										break;
									case 2:
										mPayListener.onCompleted(-2, payParams);
										break;
									// Code 4 gives the pay listener no callback at all.
									case 4:
										break;
									default:
										mPayListener.onCompleted(-1, payParams);
										break;
									}
								}
							});
				}
			}
		};
		handler.sendEmptyMessage(payParams.getType());
	}

	@Override
	public void enterGame(RoleBean roleBean) {
		super.enterGame(roleBean);
		SDKDebug.rlog("开始上报角色信息");
		// Role data is reported through Plugin with the HYSDK from initialize and the app id of
		// the shared InitInfo; the result is only logged and is never passed to the game.
		Plugin.getInstance(activity).submitRoleInfo(activity, sdk, SDKPay.getInitInfo().getAppid(), roleBean, new SubmitRoleInfoCallBack() {
			@Override
			public void submitRoleInfoCompleted(int stateCode, String message, String hyUserId) {
				if (stateCode == 0) {
					SDKDebug.rlog("角色信息上报成功");
				} else {
					SDKDebug.relog("角色信息上报失败");
					SDKDebug.relog("hyUserId = " + hyUserId);
					SDKDebug.relog("stateCode = " + stateCode);
					SDKDebug.relog("message = " + message);
				}
			}
		});
	}
}
