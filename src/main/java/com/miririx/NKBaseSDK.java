/*
 * Provides one process-wide SDK object whose concrete subclass is named in the app's config file
 * and built by reflection, with NKFakeSDK taking its place whenever no configured class has been
 * loaded. A caller runs init once with the game activity. That loads the subclass if needed, seeds
 * device info, the data store and the platform API, then hands control to the subclass's sdkInit.
 * Login, role and logout calls keep the current line in fields and persist account and role
 * details through NKDataCenter, which isUserLogged and pay read back later. pay requests an order
 * from the remote pay API on a worker thread and, on a reply, fills the pay info and calls the
 * subclass's sdkPay.
 */
package com.miririx;

import android.app.Activity;
import android.content.Intent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.miririx.nano.PayProto;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class NKBaseSDK {

    /**
     * Shared instance, null until createInstance, init or getInstance sets it; most instance
     * methods log its class name, so they need it set first.
     */
    private static NKBaseSDK mInstance = null;

    public boolean isLogged = false;
    public Activity mCurActivity;
    static Activity mInstanceActivity;
    protected Activity mGameActivity;
    public NKListener listener;
    public NKPayInfo payInfo;
    protected String gameName;
    private String gameID;
    protected String lineID;
    protected String lineName;
    /**
     * Stays "unknown" until setTencentLoginType changes it.
     */
    String tencentLoginType = "unknown";
    boolean loginCalled = false;
    boolean loginBoolean = false;
    boolean isLandscape; //应用屏幕方向

    public abstract int getPlatformID();

    //SDK版本号
    public abstract String getVersion();

    //应用是否有退出面板（应用退出的时候弹出的自定义界面）
    public abstract boolean hasQuitPanel();

    //应用是否有用户中心可以显示
    public abstract boolean hasUserCenter();

    //SDK初始化
    public abstract void sdkInit();

    //SDK支付
    public abstract void sdkPay();

    protected boolean isSDKInited = false;

    //是否为真实SDK，false-未初识化
    public boolean isSDKInit() {
        // True only for a loaded configured subclass; null and NKFakeSDK both give false, so init
        // retries loading from config in either case.
        return (!(mInstance instanceof NKFakeSDK)) && (mInstance != null);
    }

    //获取当前服务器ID
    public String getLineID() {
        return lineID;
    }

    //获取当前游戏ID
    public String getGameID() {
        return gameID;
    }

    //判断用户是否已处于登录状态
    public boolean isUserLogged() {
        // All three must hold: a non-empty stored uuid, a non-empty lineID and isLogged set.
        // lineID must not be null here because isEmpty is called on it; login, selectLine and the
        // role calls set it.
        return !NKDataCenter.getInstance().getStringData("uuid").isEmpty() && !lineID.isEmpty() && isLogged;
    }

    public void setCurrentActivity(Activity activity) {
        this.mCurActivity = activity;
    }

    public void restoreGameActivity() {
        this.mCurActivity = mGameActivity;
    }

    public void onCreate() {
        NKLog.MiriRix.d("onCreate: " + mInstance.getClass().getSimpleName());
    }

    public void onStop() {
        NKLog.MiriRix.d("onStop: " + mInstance.getClass().getSimpleName());
    }

    public void onDestroy() {
        NKLog.MiriRix.d("onDestroy: " + mInstance.getClass().getSimpleName());
    }

    public void onResume() {
        NKLog.MiriRix.d("onResume: " + mInstance.getClass().getSimpleName());
    }

    public void onPause() {
        NKLog.MiriRix.d("onPause: " + mInstance.getClass().getSimpleName());
    }

    public void onStart() {
        NKLog.MiriRix.d("onStart: " + mInstance.getClass().getSimpleName());
    }

    public void onRestart() {
        NKLog.MiriRix.d("onRestart: " + mInstance.getClass().getSimpleName());
    }

    public void onNewIntent(Intent intent) {
        NKLog.MiriRix.d("onNewIntent: " + mInstance.getClass().getSimpleName());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NKLog.MiriRix.d("onActivityResult: " + mInstance.getClass().getSimpleName());
    }

    public void setTencentLoginType(String loginType) {
        tencentLoginType = loginType;
    }

    /**
     * Records the chosen line and marks that login was asked for; isLogged is left unchanged.
     */
    public void login(String lineID, String lineName) {
        loginBoolean = true;
        NKLog.MiriRix.d("login: " + mInstance.getClass().getSimpleName());
        this.lineID = lineID;
        this.lineName = lineName;
        this.loginCalled = true;

    }

    public void selectLine(String lineID, String lineName) {

        NKLog.MiriRix.d("select line: " + mInstance.getClass().getSimpleName());
        this.lineID = lineID;
        this.lineName = lineName;
    }

    public void logout() {
        NKLog.MiriRix.d("logout: " + mInstance.getClass().getSimpleName());
        // These six keys are the stored account session, and uuid is the one isUserLogged checks,
        // so after its removal pay refuses until a new session is stored; lineID is kept.
        NKDataCenter.getInstance().delData("uuid");
        NKDataCenter.getInstance().delData("autoCode");
        NKDataCenter.getInstance().delData("token");
        NKDataCenter.getInstance().delData("phone");
        NKDataCenter.getInstance().delData("account");
        NKDataCenter.getInstance().delData("loginType");
        isLogged = false;
        this.loginCalled = false;
    }

    public void pay(final NKPayInfo payInfo) {
        NKLog.MiriRix.d("pay: " + mInstance.getClass().getSimpleName());
        if (!isUserLogged()) {
            // The alert goes to the current activity, which setCurrentActivity may have pointed
            // away from the game activity.
            NKUtil.showAlertDialog(mCurActivity,
                    "\u9519\u8bef",
                    "\u5fc5\u987b\u767b\u5f55\u624d\u80fd\u652f\u4ed8");
        } else {
            // The same object is kept in this.payInfo and filled by the order callback below, so
            // sdkPay sees the order ID, prepay ID, time and sign once they arrive.
            this.payInfo = payInfo;
            final String uuid = NKDataCenter.getInstance().getStringData("uuid");
            final String userName = NKDataCenter.getInstance().getStringData("account");
            NKLog.MiriRix.d("pay:" + uuid + "userName" + userName);
            String channel = "Other";
            // Platform ID 1 sends channel "IAPPPAY"; every other ID sends "Other".
            if (getPlatformID() == 1) {
                channel = "IAPPPAY";
            }
            final String mode = channel;
            // Threads are named nksdk-pool-0, nksdk-pool-1 and so on, and a new one-thread pool is
            // built on each pay call.
            ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("nksdk-pool-%d").build();
            final ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    threadFactory);
            singleThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    NKPayRemoteAPI.createOrder(mGameActivity, uuid, userName,
                            mode, payInfo, new NKPayRemoteAPI.CreateOrderCallback() {

                                @Override
                                public void createOrderReply(PayProto.OrderReply orderReply) {
                                    // A null reply ends the flow: no fields are set and sdkPay is
                                    // not called.
                                    if (orderReply != null) {
                                        payInfo.setOrderID(orderReply.orderID);
                                        NKLog.MiriRix.e("orderReply.orderID:" + orderReply.orderID);
                                        payInfo.setPrepayid(orderReply.preOrderID);
                                        payInfo.setTime(orderReply.timestamp);
                                        payInfo.setSign(orderReply.sign);
                                        // Runs on the outer SDK object, whose payInfo field holds
                                        // the object just filled.
                                        NKBaseSDK.this.sdkPay();
                                    }

                                }

                            });
                }
            });
            // let the worker thread end once the order task has run
            singleThreadPool.shutdown();
        }


    }

    public void userCenter() {
        NKLog.MiriRix.d("User Center");
    }

    /**
     * Reads config.properties through NKConfig, whose init ends the process if that asset can't be
     * read.
     */
    private static void initSDKFromConfig(Activity activity) {
        NKConfig.getInstatnce().init(activity, "config.properties");
        NKLog.MiriRix.d("init start");
        String className = NKConfig.getInstatnce().getImplSDKClassName();
        try {
            // The class needs a no-argument constructor; setAccessible lets a private one be used.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            // A class that loads but isn't an NKBaseSDK is dropped, leaving mInstance as it was.
            if (obj instanceof NKBaseSDK) {
                mInstance = (NKBaseSDK) obj;
            }
        } catch (NoSuchMethodException e) {
            // Each reflection failure is only printed, so mInstance keeps its previous value.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Logged only when nothing was ever set; if mInstance was already NKFakeSDK, a failed load
        // leaves no log line here.
        if (mInstance == null) {
            NKLog.MiriRix.e("init end,class not found,name:%s", className);
        }
    }

    public static void createInstance(Activity activity) {
        mInstanceActivity = activity;
        // Loads only when no instance exists, so once getInstance has created NKFakeSDK this call
        // no longer replaces it; init does retry in that case.
        if (mInstance == null) {
            initSDKFromConfig(activity);
        }
    }

    //获取SDK实例，未加载真实SDK时使用NKFakeSDK
    public static NKBaseSDK getInstance() {
        NKBaseSDK res = mInstance;

        if (res != null) {
            return res;
        } else {
            mInstance = new NKFakeSDK();
            return mInstance;
        }
    }

    public final void init(final Activity activity, final String gameID, String gameName, boolean isLandscape, final NKListener listener) {
        // Checks the shared instance, so a fake or missing one triggers loading from config before
        // anything else.
        if (!isSDKInit()) {
            initSDKFromConfig(activity);
        }
        // The flag read and set is the one on the object init is called on, while the fields below
        // are set on mInstance.
        if (!isSDKInited) {
            NKLog.MiriRix.d("init end,class:%s", mInstance.getClass().getSimpleName());
            mInstance.mCurActivity = activity;
            mInstance.mGameActivity = activity;
            // Device info and the data store are bound to the game activity before sdkInit runs,
            // so a subclass can rely on them there.
            NKDeviceUtil.getInstance().init(mInstance.mGameActivity);
            NKDataCenter.getInstance().init(mInstance.mGameActivity);
            NKPlatformRemoteAPI.getIntance().init();
            mInstance.gameID = gameID;
            mInstance.gameName = gameName;
            mInstance.isLandscape = isLandscape;
            mInstance.listener = listener;
            mInstance.sdkInit();

        }
        // Set even when the block was skipped, so later calls on this object never repeat the
        // setup.
        isSDKInited = true;
    }

    public void quit() {
        NKLog.MiriRix.d("quit: " + mInstance.getClass().getSimpleName());
    }

    public void enterGame() {
        NKLog.MiriRix.d("enter game: " + mInstance.getClass().getSimpleName());
    }

    /**
     * Updates the current line and persists the role fields; roleCT is stored as a long under
     * roleCreateTime.
     */
    public void createRole(String roleID, String roleName, String roleLevel,
                           String lineID, String lineName, String guildName, long roleCT) {
        NKLog.MiriRix.d("createRole: " + mInstance.getClass().getSimpleName());

        this.lineID = lineID;
        this.lineName = lineName;

        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", roleCT);
    }

    public void switchAccount(String lineID, String lineName) {
        // Clears the stored session first, then records the new line through login.
        logout();
        login(lineID, lineName);
    }

    public final void roleLoggedIn(String roleID, String roleName, String roleLevel,
                                   String lineID, String lineName, String guildName, long roleCT) {
        NKLog.MiriRix.d("roleLoggedIn: " + mInstance.getClass().getSimpleName());

        // Delegates with createRole false.
        roleLoggedIn(roleID, roleName, roleLevel, lineID, lineName, guildName, roleCT, false);

    }

    /**
     * Stores the same fields as createRole; this version does not read the createRole flag, and
     * subclasses that override it receive the flag.
     */
    public void roleLoggedIn(String roleID, String roleName, String roleLevel,
                             String lineID, String lineName, String guildName, long roleCT, boolean createRole) {
        this.lineID = lineID;
        this.lineName = lineName;

        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", roleCT);
    }

    public void roleLevelup(String roleID, String roleName, String roleLevel,
                            String lineID, String lineName, String guildName, long roleCT) {
        NKLog.MiriRix.d("roleLevelup: " + mInstance.getClass().getSimpleName());

        this.lineID = lineID;
        this.lineName = lineName;

        NKDataCenter.getInstance().putData("roleID", roleID);
        NKDataCenter.getInstance().putData("roleName", roleName);
        NKDataCenter.getInstance().putData("roleLevel", roleLevel);
        NKDataCenter.getInstance().putData("guildName", guildName);
        NKDataCenter.getInstance().putData("roleCreateTime", roleCT);
    }

    public void submitCustomInfo(String action, String jsonData) {
        NKLog.MiriRix.d("submitCustomInfo -- " + action + ":" + jsonData);
    }

}
