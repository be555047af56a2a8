/*
 * Connects the game's base SDK class to SDKPay. sdkInit starts and initializes SDKPay, and login,
 * logout, pay, quit, role events and activity lifecycle calls are forwarded to it. Its callbacks
 * become listener results: 0 for success, -1 for failure, and 1 for a pay that is cancelled or
 * still pending. A successful SDKPay login is not reported at once: its uuid and token are first
 * exchanged with the platform login server through NKPlatformRemoteAPI. Only a positive reply
 * stores the token and uuid in NKDataCenter, marks the SDK as logged in and calls onLogin.
 */
package com.miririx;

import android.content.Intent;

import com.android.sdk.port.ExitGameListener;
import com.android.sdk.port.InitInfo;
import com.android.sdk.port.InitListener;
import com.android.sdk.port.LoginListener;
import com.android.sdk.port.PayInfo;
import com.android.sdk.port.PayListener;
import com.android.sdk.port.RoleBean;
import com.android.sdk.port.SDKPay;
import com.miririx.nano.PlatformProto;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHongYan extends NKBaseSDK {

    /**
     * Passed to SDKPay init and also sent as the appid with each pay and createRole call.
     */
    private final static String APP_ID = "YOUR_APP_ID";
    private LoginListener loginListener;

    /**
     * Set to true in onPause and to false once init succeeds; onResume checks it so SDKPay's
     * onResume only follows a pause.
     */
    private boolean isOnPause = false;

    @Override
    public void sdkInit() {
        // SDKPay's onCreate goes first; its onStart and onResume are called only after init
        // reports status 0.
        SDKPay.getInstance(mGameActivity).onCreate();
        InitInfo spesInitInfo = new InitInfo();
        spesInitInfo.setAppid(APP_ID);
        spesInitInfo.setOrientation(0);
        SDKPay.getInstance(mGameActivity).init(spesInitInfo, new InitListener() {
            @Override
            public void initCompleted(int statusCode, InitInfo initInfo) {
                // Only status 0 and status -1 reach listener.onInit; any other status gives no
                // init callback.
                if (statusCode == 0) {
                    //初始化成功

                    SDKPay.getInstance(mGameActivity).onStart();
                    SDKPay.getInstance(mGameActivity).onResume();
                    isOnPause = false;
                    listener.onInit(0,new JSONObject());

                } else if (-1 == statusCode) {
                    //SDK初始化失败,请检查sdk参数！
                    NKLog.MiriRix.d("SDK初始化失败,请检查sdk参数！");
                    listener.onInit(-1,new JSONObject());
                }
            }
        });
        // One listener is built here and reused by login and logout, so neither may run before
        // sdkInit.
        loginListener = new LoginListener() {
                @Override
                public void onLoginCompleted(int statusCode, final String token, final String uuid){
                    if (statusCode == 0){
                        // 用户登录成功
						mGameActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// This runs inside runOnUiThread because the conversion starts an
								// AsyncTask, which must be executed on the UI thread.
								NKPlatformRemoteAPI.getIntance().loginConvert(mGameActivity, uuid, token, new NKPlatformRemoteAPI.LoginConvertCallback(){

									@Override
									public void loginConvert(PlatformProto.LoginReply reply) {
										// A null reply means all three server tries failed; the
										// user only gets an alert, and onLogin is not called.
										if(reply == null) {
											NKUtil.showAlertDialog(mGameActivity, "错误", "连接服务器失败，请检查网络后重试！");
										}else {
											NKLog.MiriRix.d("login reply result:"+reply.result);
											if (reply.result) {
												NKDataCenter.getInstance().putData("token", reply.token);
												NKDataCenter.getInstance().putData("uuid", reply.uUID);
												// account is set to an empty string.
												NKDataCenter.getInstance().putData("account", "");
												NKBaseSDK.getInstance().isLogged = true;
												String nickName = "";
												try {
													// The server's extra is parsed as JSON and its
													// UserID is passed to the game as extra.uuid. If
													// parsing fails or UserID is missing, getString
													// throws, nickName stays empty and the login still
													// succeeds.
													JSONObject extra = new JSONObject(reply.extra);
													nickName = extra.getString("UserID");
													//sdk 扩展返回参数
												} catch (JSONException e) {
													e.printStackTrace();
												}
												JSONObject json = new JSONObject();
												// This local statusCode shadows the callback's
												// parameter. It becomes -1 only when building the
												// reply JSON throws, and the partly filled json is
												// still sent.
												int statusCode = 0;
												try
												{
													json.put("result", statusCode);
													json.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
													json.put("token", NKDataCenter.getInstance().getStringData("token"));
													JSONObject extra = new JSONObject();
													extra.put("uuid", nickName);
													json.put("extra", extra);
													NKBaseSDK.getInstance().listener.onLogin(statusCode,json);
												}
												catch (JSONException e)
												{
													NKLog.MiriRix.e(e);
													statusCode = -1;
													NKBaseSDK.getInstance().listener.onLogin(statusCode,json);
												}
											} else {
												// The server answered but refused the login, which
												// is reported as -1.
												NKBaseSDK.getInstance().listener.onLogin(-1,new JSONObject());
											}
										}
									}
								});
							}
						});

                    }
                    else if (1 == statusCode){
                        // 用户登录失败
                        NKBaseSDK.getInstance().listener.onLogin(-1,new JSONObject());
                    }
                }
				@Override
				public void onLogoutCompleted(int statusCode, final String token, final String uuid){
					// Status 0 reports logout success and 1 reports failure; any other status is
					// ignored.
					if (statusCode == 0){
						// 用户注销成功
						listener.onLogout(0,new JSONObject());
					}
					else if (1 == statusCode) {
						// 用户注销失败
						listener.onLogout(-1,new JSONObject());
					}
				}
		};
    }


    @Override
    public int getPlatformID() {
        // Read through NKBaseSDK.getInstance() and sent as the channel field in both the pay order
        // and the login request.
        return 98;
    }

    @Override
    public String getVersion() {
        return "1.1.4";
    }
	
    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public boolean hasQuitPanel() {
        return false;
    }
	
    @Override
    public void sdkPay() {
    	// Role id and name come from NKDataCenter, while the line and payInfo come from fields of
    	// the base class.
    	RoleBean roleInfoBean = new RoleBean();
		roleInfoBean.setRoleId(NKDataCenter.getInstance().getStringData("roleID"));
		roleInfoBean.setRoleName(NKDataCenter.getInstance().getStringData("roleName"));
		roleInfoBean.setServerId(lineID);
		roleInfoBean.setServerName(lineName);
		final PayInfo spayInfo = new PayInfo();
		spayInfo.setCpOrderId(payInfo.getOrderID());
		spayInfo.setWaresname(payInfo.getProductName());
		// The amount is divided by 100 in double, e.g. 1234 gives "12.34" and 600 gives "6.0".
		spayInfo.setPrice(""+payInfo.getAmount()/100.0);//单位是元
		spayInfo.setAppid(APP_ID);
		spayInfo.setUserid(NKDataCenter.getInstance().getStringData("uuid"));
		spayInfo.setExt(payInfo.getExtra());
	
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKPay.getInstance(mGameActivity).pay(spayInfo,roleInfoBean,new PayListener(){
					@Override
					public void onCompleted(int statusCode, PayInfo info) {
						// SDKPay status -2 maps to listener result 1; any other non-zero status
						// maps to -1.
						if (statusCode == 0) {
							// 支付成功
							listener.onPay(0,new JSONObject());
						}else if(-2 == statusCode){
							// 用户取消或支付中
							listener.onPay(1,new JSONObject());
						}else{
							// 支付失败
							listener.onPay(-1,new JSONObject());
						}

					}
				});
			}
		});
    }

    /*
    * 作用：登录
    */
    @Override
    public void login(String lineID, final String lineName) {
        // The base login runs first. The SDKPay login is then posted to the UI thread with the
        // shared loginListener, whose callback continues the flow.
        super.login(lineID, lineName);

        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKPay.getInstance(mGameActivity).login(mGameActivity, loginListener);
            }
        });
    }

    /*
     * 作用：注销
     */
    @Override
    public void logout() {
        // The result of the logout comes back through loginListener.onLogoutCompleted.
        super.logout();
        mGameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKPay.getInstance(mGameActivity).logout(mGameActivity, loginListener);
            }
        });
    }
    /*
     * 作用：退出
     */
    @Override
    public void quit() {
        // Unlike login and logout, exitGame is called directly on the caller's thread.
        super.quit();
        RoleBean roleInfoBean = new RoleBean();
        roleInfoBean.setRoleId(NKDataCenter.getInstance().getStringData("roleID"));
        roleInfoBean.setRoleName(NKDataCenter.getInstance().getStringData("roleName"));
        roleInfoBean.setServerId(lineID);
        roleInfoBean.setServerName(lineName);
        SDKPay.getInstance(mGameActivity).exitGame(mGameActivity,roleInfoBean,new ExitGameListener(){

            @Override
            public void onPendingExit(int code) {
                // Any code other than 0 leaves the game running.
                if (code == 0){
                    // 完全退出SDK后结束游戏进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void createRole(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        super.createRole(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT);
        // Only the app id and role id are passed to SDKPay; the other role fields go only to the
        // base class.
        SDKPay.getInstance(mGameActivity).createRole(APP_ID, roleID);
    }

    @Override
    public void roleLoggedIn(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT, boolean createRole) {
        super.roleLoggedIn(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT, createRole);
        RoleBean roleInfoBean = new RoleBean();
        roleInfoBean.setRoleId(roleID);
        roleInfoBean.setRoleName(roleName);
        roleInfoBean.setServerId(lineID);
        roleInfoBean.setServerName(lineName);
        // enterGame receives the role's id, name and line, but not its level or guild.
        SDKPay.getInstance(mGameActivity).enterGame(roleInfoBean);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Before any pause SDKPay's onResume is skipped, since init already called it; it is
        // forwarded only after an onPause.
        if (isOnPause)
        {
            SDKPay.getInstance(mGameActivity).onResume();
        }

    }
    @Override
    public void onRestart()
    {
        super.onRestart();
        SDKPay.getInstance(mGameActivity).onRestart();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        SDKPay.getInstance(mGameActivity).onNewIntent(intent);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        SDKPay.getInstance(mGameActivity).onPause();
        // Set after forwarding onPause, so the next onResume also resumes SDKPay.
        isOnPause = true;
    }
    @Override
    public void onStop()
    {
        super.onStop();
        SDKPay.getInstance(mGameActivity).onStop();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        SDKPay.getInstance(mGameActivity).onDestroy();
    }

}
