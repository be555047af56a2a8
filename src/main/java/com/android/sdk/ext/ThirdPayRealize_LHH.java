/*
 * Adapts the BTGameSDKApi platform SDK to the SDKPaybase contract. A successful login stores the
 * platform username and token in this singleton, and pay sends them back with each order, so pay
 * needs a login first. Once init succeeds, a re-login request from the platform shows a dialog
 * whose only choice exits the game. The floating view is shown on resume, hidden on stop and on
 * logout, and destroyed on destroy. Exit asks the platform first and then reports the player's
 * choice to the game.
 */
package com.android.sdk.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.sdk.port.ExitGameListener;
import com.android.sdk.port.InitInfo;
import com.android.sdk.port.InitListener;
import com.android.sdk.port.LoginListener;
import com.android.sdk.port.PayInfo;
import com.android.sdk.port.PlatformInfoStore;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPaybase;
import com.android.sdk.util.SDKDebug;
import com.android.sdk.util.UnitUtil;
import com.zqhy.sdk.callback.ExitCallBack;
import com.zqhy.sdk.callback.InitCallBack;
import com.zqhy.sdk.callback.LoginCallBack;
import com.zqhy.sdk.callback.PayCallBack;
import com.zqhy.sdk.callback.ReLoginCallBack;
import com.zqhy.sdk.model.PayParams;
import com.zqhy.sdk.platform.btgame.BTGameSDKApi;
import com.zqhy.sdk.ui.FloatViewManager;

public class ThirdPayRealize_LHH extends SDKPaybase {
	/**
	 * Together with token, this is set by each successful login and read by pay; both stay null
	 * until the first login.
	 */
	private String username;
	private String token;
	private static ThirdPayRealize_LHH instance;

	private ThirdPayRealize_LHH() {
	}

	public static ThirdPayRealize_LHH getInstance() {
		if (instance == null) {
			instance = new ThirdPayRealize_LHH();
		}
		return instance;
	}

	@Override
	public void initialize(final Activity activity, final InitInfo initInfo,
			final InitListener initListener) {
		// The app id is read as an int and the key as a string through PlatformInfoStore, under
		// the keys LHH_APP_ID and LHH_APP_KEY.
		int appId = PlatformInfoStore.getIntMetaData(activity, "LHH_APP_ID");
		String appKey = PlatformInfoStore.getStringMetaData(activity, "LHH_APP_KEY");
		SDKDebug.rlog("ThirdPayRealize_LHH.initialize(): appId = " + appId);
		SDKDebug.rlog("ThirdPayRealize_LHH.initialize(): appKey = " + appKey);
		BTGameSDKApi.getInstance().init(activity, appId, appKey,
				new InitCallBack() {
					@Override
					public void onInitSuccess() {
						SDKDebug.rlog("ThirdPayRealize_LHH.initialize() init success");
						// Success is reported before the re-login callback is registered; on
						// failure -1 is reported and no callback is registered.
						initListener.initCompleted(0, initInfo);
						// 换号回调
						BTGameSDKApi.getInstance().registerReLoginCallBack(new ReLoginCallBack() {
							@Override
							public void onReLogin() {
								// Account switching inside the game is not offered, so a re-login
								// request leads only to the exit dialog.
								showLoginAlertDialog(activity);
							}
						});
					}

					@Override
					public void onInitFailure(String msg) {
						SDKDebug.relog("ThirdPayRealize_LHH.initialize() init failed");
						SDKDebug.relog("ThirdPayRealize_LHH.initialize() msg = " + msg);
						initListener.initCompleted(-1, initInfo);
					}
				});
	}

	@Override
	public void show(final Activity activity, final LoginListener loginListener) {
		BTGameSDKApi.getInstance().login(activity, new LoginCallBack() {
			@Override
			public void onLoginSuccess(String uid, String username, String token) {
				ThirdPayRealize_LHH.this.username = username;
				ThirdPayRealize_LHH.this.token = token;
				// The platform uid gets an "lhh" prefix before it goes to getHYUserId with the
				// game's listener; for example, uid 123 becomes lhh123.
				String hyUserId = "lhh" + uid;
				SDKDebug.rlog("ThirdPayRealize_LHH.show() uid = " + hyUserId);
				SDKDebug.rlog("ThirdPayRealize_LHH.show() username = " + username);
				SDKDebug.rlog("ThirdPayRealize_LHH.show() token = " + (token == null ? "null" : "***"));
				getHYUserId(activity, hyUserId, loginListener);
			}

			@Override
			public void onLoginFailure(String msg) {
				SDKDebug.rlog("ThirdPayRealize_LHH.show() login failed, message = " + msg);
				// A failure reports 1 with no message and no id.
				loginListener.onLoginCompleted(1, null, null);
			}

			// A cancelled login calls no listener, so the game hears nothing.
			@Override
			public void onLoginCancel() {
			}
		});
	}

	@Override
	public void pay(final Activity activity, final PayInfo payParams) {
		PayParams params = new PayParams();
		// The game's order id travels in extendsinfo, and the server id is always "1".
		params.extendsinfo = payParams.getOrderId();
		params.username = username;
		params.token = token;
		params.serverid = "1";
		// UnitUtil.strYuan2FloatYuan turns the price string into the float amount the platform
		// takes.
		params.amount = UnitUtil.strYuan2FloatYuan(payParams.getPrice());
		SDKDebug.rlog("ThirdPayRealize_LHH.pay(): username = " + params.username);
		SDKDebug.rlog("ThirdPayRealize_LHH.pay(): token = " + (params.token == null ? "null" : "***"));
		SDKDebug.rlog("ThirdPayRealize_LHH.pay(): serverid = " + params.serverid);
		SDKDebug.rlog("ThirdPayRealize_LHH.pay(): amount = " + params.amount);
		// Success goes on to verifytPayResult, while failure reports -1 and cancel reports -2 to
		// the pay listener, the same codes the AB adapter uses.
		BTGameSDKApi.getInstance().pay(activity, params, new PayCallBack() {

			@Override
			public void onPaySuccess(String msg) {
				SDKDebug.rlog("ThirdPayRealize_LHH.pay(): onPaySuccess");
				verifytPayResult(activity);
			}

			@Override
			public void onPayFailure(String msg) {
				SDKDebug.relog("ThirdPayRealize_LHH.pay(): onPayFailure");
				mPayListener.onCompleted(-1, payParams);
			}

			@Override
			public void onPayCancel() {
				SDKDebug.rlog("ThirdPayRealize_LHH.pay(): onPayCancel");
				mPayListener.onCompleted(-2, payParams);
			}
		});
	}

	@Override
	public void logout(Activity activity, LoginListener logoutListener) {
		// The floating view is hidden before the parent's logout runs.
		FloatViewManager.getInstance(activity.getApplicationContext()).hideFloat();
		super.logout(activity, logoutListener);
	}

	@Override
	public void exitGame(final Activity activity, RoleBean roleBean,
			final ExitGameListener exitGameListener) {
		SDKDebug.rlog("ThirdPayRealize_LHH.exitGame(): activity = " + activity.getClass().getSimpleName());
		// If the player confirms exit, 0 is reported and then the activity is finished. Cancel
		// reports 1, and continuing the game reports nothing. The exit listener may be null.
		BTGameSDKApi.getInstance().exit(activity, new ExitCallBack() {
			@Override
			public void onExit() {
				if (exitGameListener != null) {
					exitGameListener.onPendingExit(0);
				}
				if (activity != null) {
					activity.finish();
				}
			}

			@Override
			public void onContinueGame() {
			}

			@Override
			public void onCancel() {
				if (exitGameListener != null) {
					exitGameListener.onPendingExit(1);
				}
			}
		}, null);
	}

	/**
	 * The dialog cannot be dismissed by back or by touching outside it, and its only button calls
	 * exitGameImmly, so the player must quit to switch accounts.
	 */
	private void showLoginAlertDialog(final Activity activity) {
		SDKDebug.rlog("ThirdPayRealize_LHH.showLoginAlertDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle("该游戏不支持账号切换，需要退出游戏切换帐号");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitGameImmly(activity);
			}
		});
		builder.show();
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// The floating view is shown on every resume, hidden by onStop and logout, and destroyed
		// by onDestroy.
		FloatViewManager.getInstance(activity.getApplicationContext()).showFloat();
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		FloatViewManager.getInstance(activity.getApplicationContext()).hideFloat();
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		FloatViewManager.getInstance(activity.getApplicationContext()).destroyFloat();
	}
}
