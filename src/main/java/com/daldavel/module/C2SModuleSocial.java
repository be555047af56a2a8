/*
 * Connects a host app's JSON or argument calls to the social module stack and reports outcomes
 * asynchronously. Initialize records the app id, picks a server, sets up the sub-module objects
 * and starts the active-user library. That library's callback then drives InitNext through SNS,
 * IAP, push and promotion setup. Show and Info dispatch on the argument's "type" to terms,
 * adult-authorization, notice and permission flows. Handlers are either pushed per API onto the
 * shared completionHandlerList and popped by callbacks, or called directly; when the caller passes
 * none, a default handler forwards to the static delegate. initStatus guards startup: Progress
 * rejects new calls, any failure resets it to None and a synchronous finish sets Initted.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.activeuser.ActiveUserNotifier;
import com.daldavel.module.activeuser.ActiveUserProperties;
import com.daldavel.module.activeuser.checkpermission.CheckPermission;
import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.hiveauth.adult.HiveAdultAuthorization;
import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.internal.sns.C2SModuleSnsFactory;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.ModuleManager.SERVER_STATE;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class C2SModuleSocial extends C2SModule {

    /**
     * Created lazily on the UI thread by the first adultAuth Show and then reused, so the sandbox,
     * staging and develop flags read at that moment stay fixed for later calls.
     */
    static HiveAdultAuthorization adultAuth           = null;
    /**
     * useStaging and useSandBox are written by the instance initialize from the top-level
     * argument, while useDevelop is written by the static Initialize; all three are read when
     * building HiveAdultAuthorization.
     */
    public static boolean         useStaging          = false;
    public static boolean         useSandBox          = false;
    public static boolean         useDevelop          = false;
    /**
     * Built in the constructor from the current activity; the lifecycle overrides at the end
     * forward to it.
     */
    public ActiveUser             libActiveUser       = null;
    public String                 uid                 = null;
    public  String                vid                 = null;
    /**
     * Moves None to Progress in initialize and Progress to Initted at the end of InitNext, and
     * returns to None on any startup failure so Initialize can be retried.
     */
    public C2SModuleSocialInitStatus   initStatus        = C2SModuleSocialInitStatus.None;
    public boolean                isAuthorized        = false;
    public String                 autoLoginType       = "";
    public boolean                checkAgreement      = false;
    public int                    agreementColorType  = 0;

    /**
     * Each section below is filled by Initialize from the key of the same name, defaulting to an
     * empty argument, and is later passed by InitNext to the matching module's initialize.
     */
    public C2SModuleArgument argSns = null;
    public C2SModuleArgument argInapp = null;
    public C2SModuleArgument argHiveIAP = null;
    public C2SModuleArgument argPostBox = null;
    public C2SModuleArgument argPush = null;
    public C2SModuleArgument argPromotion = null;

    /**
     * The colors array is read row by row as ARGB_8888 pixels and needs at least width times
     * height entries; for example, a 3 by 2 bitmap takes six ints.
     */
    public static Bitmap createBitmap(int[] colors, int width, int height) {
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
    
    public enum C2SModuleSocialInitStatus {
        None,
        Progress,
        Initted
    }

    /**
     * The delegate receives results only through the default handlers built when a caller passes
     * no handler, tagged with the API that produced them.
     */
    public static void SetCommonResultDelegate(C2SModuleResultDelegate delegate){
        C2SModuleSocial.delegate = delegate;
    }

    /**
     * A weak reference keeps the module from holding the Activity alive, so get() can return null
     * once the activity is gone; the constructor and the UI flows dereference it directly.
     */
    public static void SetMainActivity(Activity context) {
        C2SModuleSocial.weakActivity = new WeakReference<Activity>(context);
    }


    /**
     * A null or empty string becomes a null argument, which the core overload replaces with an
     * empty one; a parse failure returns InvalidJsonFormat before any state changes.
     */
    public static C2SModuleError Initialize(String jsonArg) {
        C2SModuleArgument arg = null;
        if (jsonArg != null && !jsonArg.isEmpty()) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Initialize(arg, null );
    }
    
    public static C2SModuleError Initialize(String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if ( jsonArg != null && !jsonArg.isEmpty() ) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch ( Exception e ) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Initialize(arg, handler);
    }

    public static C2SModuleError Initialize(C2SModuleArgument arg){
        return Initialize(arg, null);
    }

    /**
     * The returned error only reports whether startup could begin; the final result arrives later
     * through the handler, which is popped on failure by FnActiveUserCB or InitNext.
     */
    public static C2SModuleError Initialize(C2SModuleArgument arg, C2SModuleCompletionHandler handler){
        // This check comes before any state change, so a second call during startup neither queues
        // another handler nor overwrites the argument sections of the running one.
        if( social != null && social.initStatus == C2SModuleSocialInitStatus.Progress ) return new C2SModuleError("init progress", Code.OperationPending);
        if(arg == null) arg = new C2SModuleArgument();
        if(handler == null)
        {
            // The default handler forwards to delegate, so SetCommonResultDelegate must have been
            // called before startup finishes.
            handler = new C2SModuleCompletionHandler(){
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.SocialInitialize, arg, error);
                }
            };
        }

        //====================================================================================
        // class init
        //====================================================================================
        String app_id = arg.getString("appId");
        
        // Without an appId the package name is used; either way it is also written to
        // ModuleManager's data.
        if (app_id == null) {
        	app_id = ApplicationContextProvider.getContext().getPackageName();
        }
        ModuleManager.getDatas(ApplicationContextProvider.getContext()).setAppID(app_id);
        C2SModuleAppInfo.getInstance().setAppId(app_id);
        
        // The SNS object is recreated on every call; a null result stops Initialize before the
        // handler is queued.
        sns = C2SModuleSnsFactory.create();
        if( sns == null ) return new C2SModuleError("sns lib is missing", Code.Broken);
        // The instance is created once and reused by later calls; its constructor reads
        // weakActivity, so SetMainActivity must come first.
        if( social == null ) social = new C2SModuleSocial();

        // Pushed before any asynchronous work starts, so every failure callback has a handler to
        // pop under SocialInitialize.
        completionHandlerList.Push(C2SModuleApi.SocialInitialize, handler);

        //====================================================================================
        //  sns init
        //====================================================================================
        social.argSns = (C2SModuleArgument)arg.getObject("Sns");
        if(social.argSns == null) social.argSns = new C2SModuleArgument();
        
        sns.isShowLog = social.argSns.getBoolean("showLog");
        // The network staging flag comes from the Sns section, not from the top-level useStaging
        // that the instance initialize reads.
        C2SModuleNetwork.useStaging = social.argSns.getBoolean("useStaging");
        boolean useSandboxServer = arg.getBoolean("useSandbox");
        useDevelop = arg.getBoolean("useDevelop");
        // Sandbox wins over develop, and develop maps to the staging server; for example,
        // useSandbox true and useDevelop true selects SANDBOX_SERVER, and both false selects
        // LIVE_SERVER.
        if (useSandboxServer) { 
        	ModuleManager.getInstance().setServerState(SERVER_STATE.SANDBOX_SERVER);
        } else if (useDevelop) {
        	ModuleManager.getInstance().setServerState(SERVER_STATE.STAGING_SERVER);
        } else {
        	ModuleManager.getInstance().setServerState(SERVER_STATE.LIVE_SERVER);
        }

        //====================================================================================
        // module by init
        //====================================================================================
        social.argHiveIAP = (C2SModuleArgument)arg.getObject("HiveIAP");
        // Only one IAP path is set up per call. A HiveIAP section takes precedence, the Inapp
        // section is then not read and an Inapp part from an earlier call is dropped; InitNext
        // picks the path by whether inapp is non-null.
        if(social.argHiveIAP != null ) {
            if(hiveiap == null) hiveiap = new C2SModuleHiveIAP();
            inapp = null;
        } else {
            social.argInapp = (C2SModuleArgument)arg.getObject("Inapp");
            if(social.argInapp == null) social.argInapp = new C2SModuleArgument();
            if(inapp == null) inapp = new C2SModuleInapp();
        }

        social.argPush = (C2SModuleArgument)arg.getObject("Push");
        if(social.argPush == null) social.argPush = new C2SModuleArgument();
        // The push module is built only once, from the first call's Push section; later calls
        // refresh argPush, which InitNext passes to push.initialize.
        if(push == null) push = new C2SModulePush(social.argPush);

        social.argPromotion = (C2SModuleArgument)arg.getObject("Promotion");
        if(social.argPromotion == null) social.argPromotion = new C2SModuleArgument();
        if(promotion == null) promotion = new C2SModulePromotion();

        if(social.checkAgreement){
            social.libActiveUser.setEnableUserAgreeUI(0);
        }

        // Tracking starts only when a Tracking section is present, and only the first such section
        // is used.
        C2SModuleArgument tracking = (C2SModuleArgument)arg.getObject("Tracking");
        if( tracking != null ) {
            if ( C2SModuleSocial.tracking == null ){
                // Tracker Library Init
                C2SModuleSocial.tracking = new C2SModuleTracker(tracking);
            }
        }

        // The top-level showLog drives engagement logging, separately from the Sns section's
        // showLog set above.
        boolean showLog = arg.getBoolean("showLog");
        C2SModuleEngagement.setLogged(showLog);
        if ( C2SModuleSocial.engagement == null ){
        	//Engagement lib init
        	C2SModuleSocial.engagement = new C2SModuleEngagement();
        }
        
        // The instance step reads server, log and agreement options from the same top-level
        // argument and starts the active-user library.
        return social.initialize(arg, handler);
    }

    public static C2SModuleError Show(String jsonArg) {
        C2SModuleArgument arg = null;
        if (jsonArg != null && !jsonArg.isEmpty()) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Show(arg, null);
    }

    public static C2SModuleError Show(String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if (jsonArg != null && !jsonArg.isEmpty()) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Show(arg, handler);
    }

    public static C2SModuleError Show(C2SModuleArgument arg) {
        return Show(arg, null);
    }

    /**
     * Every recognised type returns a success error at once and reports its outcome later through
     * the handler; an unknown or missing type returns InvalidArg without queuing anything.
     */
    public static C2SModuleError Show(C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if(arg == null) arg = new C2SModuleArgument();
        if(handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.SocialShow, arg, error);
                }
            };
        }
        
        String show_type = arg.getString("type");
        if ("terms".equals(show_type)) {
            String redirecturl = arg.getString("redirectURL");
            // Pushed before the terms UI opens, because FnUserAgreeCB pops the SocialShow handler
            // when the user answers.
            completionHandlerList.Push(C2SModuleApi.SocialShow, handler);
            // A null or empty redirect URL uses the overload without a URL.
            if ( (redirecturl == null)||(redirecturl.length() == 0) ){
            	social.libActiveUser.showUserAgreeTerms();
            } else {
            	social.libActiveUser.showUserAgreeTerms(redirecturl);
            }
            return new C2SModuleError();
        } else if ("adultAuth".equals(show_type)) {

            final C2SModuleLoginUserInfo loginUserInfo = C2SModuleLoginUserInfo.getInstance();
            // At least one of uid or vid must be known; only both being null is rejected.
            if (loginUserInfo.getUid() == null && loginUserInfo.getVid() == null) {
                return new C2SModuleError("Invalid argument.(uid is null, vid is null.)", Code.InvalidArg);
            }
            
            HiveIAPUser hiveuser = null;
            try {
                hiveuser = new HiveIAPUser(loginUserInfo.getUid(), loginUserInfo.getUidSessionKey(), loginUserInfo.getVid(), loginUserInfo.getVidSessionKey());
			} catch (HiveIAPException e) {
				e.printStackTrace();
			}

            // Final copies let the anonymous Runnable and callbacks below capture these values.
            final HiveIAPUser iapUser = hiveuser;
            final C2SModuleCompletionHandler handlerForCompletion = handler;
            final String language = arg.getString("gameLanguage");
            // This branch does not use completionHandlerList; the captured handler is called
            // directly from the authorization callbacks, and the UI work runs on the activity's UI
            // thread.
            weakActivity.get().runOnUiThread(new Runnable() {

            	public void run() {
                    if(adultAuth == null) adultAuth = new HiveAdultAuthorization(weakActivity.get(), C2SModuleSocial.useSandBox, C2SModuleSocial.useStaging, C2SModuleSocial.useDevelop);
                    adultAuth.startAuthorizationForResult(iapUser, language, HiveConfig.getActiveUserServerId(), new OnCompleted() {

                        @Override
                        public void onSuccess(HiveNetPacket packet) {
                            // Both outcomes report type "adultAuth"; a failure also carries the
                            // callback's message with FailOperation.
                            C2SModuleArgument resultArg = new C2SModuleArgument();
                            resultArg.put("type", "adultAuth");
                            handlerForCompletion.onComplete(resultArg, null);
                        }

                        @Override
                        public void onFail(final HiveNetPacket packet, final String msg) {
                            C2SModuleArgument resultArg = new C2SModuleArgument();
                            resultArg.put("type", "adultAuth");
                            handlerForCompletion.onComplete(resultArg, new C2SModuleError(msg, Code.FailOperation));
                        }
                    });
                }
            });
            return new C2SModuleError();
            
        } else if ("notice".equals(show_type)) {
        	
        	// Popped by the popup callback below, which reports type "notice" on success or
        	// failure.
        	completionHandlerList.Push(C2SModuleApi.SocialShow, handler);
        	ActiveUser.NoticeShowPopupCBWithData nspCBWithData = new ActiveUser.NoticeShowPopupCBWithData(){

				@Override
				public void noticeShowPopupCBWithData(jp.co.hive.module.PERMISSION permission) {
					C2SModuleArgument delegateArg = new C2SModuleArgument();
					delegateArg.put("type","notice");
					// Only HIVE_SUCCESS, compared by its numeric value, counts as success; any
					// other permission value pops with a FailOperation error.
					if(permission.getValue() == jp.co.hive.module.PERMISSION.HIVE_SUCCESS.getValue())
					{
						completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, null);
					}
					else {

						completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg, new C2SModuleError("alakgalsd",C2SModuleError.Code.FailOperation));
					}

				}
        		
        	};
        	
        	social.libActiveUser.showNoticePopup(arg.getString("serverId"), nspCBWithData);
            
        	return new C2SModuleError();
        }
        else if ("requestPermission".equals(show_type)) {
        	// Every path below pops the pushed handler with type "requestPermission" and an
        	// isChecked flag.
        	completionHandlerList.Push(C2SModuleApi.SocialShow, handler);
        	boolean useWriteExternalStoragePermission = arg.getBoolean("permissionWriteExternalStorage");
        	C2SModuleArgument delegateArg = new C2SModuleArgument();
        	delegateArg.put("type",show_type);
        	// Runtime permissions exist only from Android M (API 23) on; older devices report
        	// isChecked true at once.
        	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        	{
        		ActiveUserProperties.loadProperties(C2SModuleSocial.weakActivity.get());
        		// When permissions were already checked, the handler is popped at once with the
        		// current state instead of prompting again.
        		if ( !CheckPermission.getInstance().isChecked()){
					CheckPermission.OnActiveUserCheckPermissionListener auChkPermListener = new CheckPermission.OnActiveUserCheckPermissionListener() {
						@Override
						public void onActiveUserCheckPermissionListener() {
							// Marks the check done and creates the active-user data before
							// reporting, so the isChecked value put below reflects the completed
							// check.
							CheckPermission.getInstance().checked(C2SModuleSocial.weakActivity.get());
							ActiveUserData.create(C2SModuleSocial.weakActivity.get());
							C2SModuleArgument arg = new C2SModuleArgument();
							arg.put("type","requestPermission");
							arg.put("isChecked", CheckPermission.getInstance().isChecked());
							completionHandlerList.Pop(C2SModuleApi.SocialShow, arg ,null);
						}
					};
					// The storage flag is set before the denied list is computed and the request
					// is made, so storage is included when asked for.
					if (useWriteExternalStoragePermission) {
						CheckPermission.getInstance().setEnableRequestStoragePermission();
					}

					CheckPermission auChkPerm = CheckPermission.getInstance();
					auChkPerm.setListener(auChkPermListener);
					// The system prompt appears only when at least one permission is still denied;
					// otherwise the listener runs straight away on this thread.
					if (auChkPerm.getDeniedPermissionList(weakActivity.get()).length > 0) {
						auChkPerm.requestPermission(weakActivity.get());
					} else {
						auChkPermListener.onActiveUserCheckPermissionListener();
					}

        		} else {
        			delegateArg.put("isChecked",CheckPermission.getInstance().isChecked());
        			completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg ,null);
        		}
        	} else {
        		delegateArg.put("isChecked",true);
    			completionHandlerList.Pop(C2SModuleApi.SocialShow, delegateArg ,null);
        	}

        	return new C2SModuleError();
        }
        return new C2SModuleError("type is missing", Code.InvalidArg);
    }

    public static C2SModuleError Info(String jsonArg, C2SModuleCompletionHandler handler) {
        C2SModuleArgument arg = null;
        if (jsonArg != null && !jsonArg.isEmpty()) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Info(arg, handler);
    }

    public static C2SModuleError Info(C2SModuleArgument arg) {
        return Info(arg, null);
    }


    public static C2SModuleError Info(String jsonArg) {
        C2SModuleArgument arg = null;
        if (jsonArg != null && !jsonArg.isEmpty()) {
            try {
                arg = gson.fromJson(jsonArg, C2SModuleArgument.class);
            } catch (Exception e) {
                return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
            }
        }
        return Info(arg, null);
    }
    
    /**
     * Only the "notice" type is handled; anything else returns InvalidArg. The handler is captured
     * directly rather than pushed onto the shared list.
     */
    public static C2SModuleError Info(C2SModuleArgument arg, C2SModuleCompletionHandler handler) {
        if(arg == null) arg = new C2SModuleArgument();
        if(handler == null) {
            handler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.SocialInfo, arg, error);
                }
            };
        }

        String infotype = arg.getString("type");
        if("notice".equals(infotype)) {
        	final C2SModuleCompletionHandler handlerForCompletion = handler;
        	ActiveUser.NoticePopupInfoCBWithData npCBWithData = new ActiveUser.NoticePopupInfoCBWithData() {

                @Override
                public void noticePopupInfoCBWithData(
                        ActiveUser.SHOW_POPUP show,
                        String jsonData) {

                    // The result is delivered on the UI thread, whatever thread the notice
                    // callback ran on.
                    C2SModuleSocial.weakActivity.get().runOnUiThread(new Runnable() {
                        public void run() {
                            C2SModuleArgument delegateArg = new C2SModuleArgument();
                            delegateArg.put("type", "notice");

                            // SHOW reports show true with the parsed object, NOT_SHOW reports show
                            // false with null data, and any other value reports FailOperation.
                            if (show.getValue() == ActiveUser.SHOW_POPUP.SHOW.getValue()) {
                                JsonObject jsonParsedData = new JsonObject();
                                try {
                                    Gson gson = new Gson();
                                    // A payload that is not a JSON object fails here; for example,
                                    // an array makes getAsJsonObject throw, and null jsonData
                                    // makes fromJson return null so the next call throws. Both are
                                    // caught and reported as FailOperation without a show key.
                                    JsonElement json = gson.fromJson(jsonData, JsonElement.class);
                                    jsonParsedData = json.getAsJsonObject();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    handlerForCompletion.onComplete(delegateArg, new C2SModuleError("C2SSocialInfo notice jsonParcedData error", Code.FailOperation));
                                    return;
                                }
                                delegateArg.put("show", true);
                                delegateArg.put("data", jsonParsedData);
                                handlerForCompletion.onComplete(delegateArg, null);
                            } else if (show.getValue() == ActiveUser.SHOW_POPUP.NOT_SHOW.getValue()) {
                                delegateArg.put("show", false);
                                delegateArg.put("data", null);
                                handlerForCompletion.onComplete(delegateArg, null);
                            } else {
                                handlerForCompletion.onComplete(delegateArg, new C2SModuleError("C2SSocialInfo notice error", Code.FailOperation));
                            }
                        }
                    });

                }

            };

            social.libActiveUser.getNoticePopupInfo(arg.getString("serverId"), npCBWithData);
         	return new C2SModuleError();
        }
        else {
            return new C2SModuleError("type is missing", Code.InvalidArg);
        }
    }
    
    /**
     * weakActivity must already point to a live activity, because the active-user library is built
     * from it.
     */
    public C2SModuleSocial() {
        libActiveUser = new ActiveUser(C2SModuleSocial.weakActivity.get());
    }

    /**
     * Logging, server id, notifiers and the storage option are applied on every call, before the
     * state switch, so a call that returns OperationPending has still replaced the notifiers.
     */
    public C2SModuleError initialize(C2SModuleArgument arg, C2SModuleCompletionHandler handler) {

    	boolean showLog = arg.getBoolean("showLog");
        useStaging = arg.getBoolean("useStaging");
        useSandBox = arg.getBoolean("useSandbox");
        boolean useWriteExternalStoragePermission = arg.getBoolean("permissionWriteExternalStorage");
        String server_id = arg.getString("serverId");
        HiveAdultAuthorization.setLogged(showLog);
        C2SModuleNetwork.isShowLog = showLog;
    	
        libActiveUser.setLogged(showLog);
        libActiveUser.setServerId(server_id);
        libActiveUser.setActiveUserNotifier(new FnActiveUserCB());
        libActiveUser.setUserAgreeNotifier(new FnUserAgreeCB());
        if(useWriteExternalStoragePermission)
        {
        	libActiveUser.setEnableRequestStoragePermission();
        }


        // Java needs the return after this switch because it has no default branch, although every
        // enum value returns inside it.
        switch ( initStatus ) {
            case None : {
                // Set before start so a second Initialize during startup is rejected by both the
                // static guard and the Progress case.
                initStatus = C2SModuleSocialInitStatus.Progress;

                checkAgreement = arg.getBoolean("checkAgreement");

                agreementColorType = arg.getInteger("agreementColorType");

                // Server order matches the static Initialize: sandbox, then develop (staging),
                // then live. showNotice absent or true uses the default start, and only an
                // explicit false passes false; for example, useSandbox false, useDevelop false and
                // showNotice false calls start(LIVE_SERVER, false).
                if(useSandBox){
                	if(arg.containsKey("showNotice")){
                		boolean showNotice = arg.getBoolean("showNotice");
                		if(showNotice)
                		{
                			libActiveUser.start(SERVER_STATE.SANDBOX_SERVER);
                		}
                		else
                		{
                			libActiveUser.start(SERVER_STATE.SANDBOX_SERVER, false);
                		}
                	}
                	else
                	{
                		libActiveUser.start(SERVER_STATE.SANDBOX_SERVER);
                	}
                }
                else if(useDevelop) {
                    if(arg.containsKey("showNotice")){
                        boolean showNotice = arg.getBoolean("showNotice");
                        if(showNotice)
                        {
                            libActiveUser.start(SERVER_STATE.STAGING_SERVER);
                        }
                        else
                        {
                            libActiveUser.start(SERVER_STATE.STAGING_SERVER, false);
                        }
                    }
                    else
                    {
                        libActiveUser.start(SERVER_STATE.STAGING_SERVER);
                    }
                }
                else
                {
                	if(arg.containsKey("showNotice")){
                		boolean showNotice = arg.getBoolean("showNotice");
                		if(showNotice)
                		{
                			libActiveUser.start();
                		}
                		else
                		{
                			libActiveUser.start(SERVER_STATE.LIVE_SERVER, false);
                		}
                	}
                	else
                	{
                		libActiveUser.start();
                	}
                }
                
                return new C2SModuleError();
            }

            case Progress: {
                return new C2SModuleError("init progress", Code.OperationPending);
            }

            // A repeat call after startup keeps Initted and restarts the library; because start is
            // called again, the notifier can run InitNext again and re-initialize the sub-modules.
            case Initted: {
                checkAgreement = arg.getBoolean("checkAgreement");
                agreementColorType = arg.getInteger("agreementColorType");
                // Only this branch passes the colour type to the user-agreement UI; the None
                // branch stores it without applying it.
                libActiveUser.setEnableUserAgreeUI(agreementColorType);
                if(useSandBox){
                	if(arg.containsKey("showNotice")){
                		boolean showNotice = arg.getBoolean("showNotice");
                		if(showNotice)
                		{
                			libActiveUser.start(SERVER_STATE.SANDBOX_SERVER);
                		}
                		else
                		{
                			libActiveUser.start(SERVER_STATE.SANDBOX_SERVER, false);
                		}
                	}
                	else
                	{
                		libActiveUser.start(SERVER_STATE.SANDBOX_SERVER);
                	}
                }
                else if(useDevelop) {
                    if(arg.containsKey("showNotice")){
                        boolean showNotice = arg.getBoolean("showNotice");
                        if(showNotice)
                        {
                            libActiveUser.start(SERVER_STATE.STAGING_SERVER);
                        }
                        else
                        {
                            libActiveUser.start(SERVER_STATE.STAGING_SERVER, false);
                        }
                    }
                    else
                    {
                        libActiveUser.start(SERVER_STATE.STAGING_SERVER);
                    }
                }
                else
                {
                	if(arg.containsKey("showNotice")){
                		boolean showNotice = arg.getBoolean("showNotice");
                		if(showNotice)
                		{
                			libActiveUser.start();
                		}
                		else
                		{
                			libActiveUser.start(SERVER_STATE.LIVE_SERVER, false);
                		}
                	}
                	else
                	{
                		libActiveUser.start();
                	}
                }
                return new C2SModuleError();
            }
        }

        return new C2SModuleError();
    }

    /**
     * codePermit 0 continues startup through InitNext; any other code resets initStatus to None
     * and fails the queued Initialize with ACTIVE_USER_GETDID_FAIL.
     */
    private class FnActiveUserCB implements ActiveUserNotifier {
        @Override
        public void onActiveUserResult(int codePermit) {
            Log.e("ActiveUserNotifier", "onActiveUserResult");
            switch ( codePermit ) {
                case 0 : {
                    InitNext();
                    break;
                }

                default:
                    social.initStatus = C2SModuleSocialInitStatus.None;
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, new C2SModuleError("ACTIVE_USER_GETDID_FAIL", Code.FailOperation));
                    break;
            }
        }
    }

    /**
     * Result 0 completes the terms Show with no error; any other value reports "terms not agreed"
     * as FailOperation, both under type "terms".
     */
    private class FnUserAgreeCB implements UserAgreeNotifier {
        @Override
        public void onUserAgreeResult(int result) {
            Log.e("UserAgreeNotifier", "onUserAgreeResult");
            C2SModuleArgument arg = new C2SModuleArgument();
            arg.put("type", "terms");
            completionHandlerList.Pop(C2SModuleApi.SocialShow, arg, result == 0 ? null : new C2SModuleError("terms not agreed", Code.FailOperation));
        }
    }

    /**
     * Setup runs in a fixed order: SNS, then IAP, push and promotion. The first failure resets
     * initStatus to None, pops the Initialize handler with that module's error and stops the
     * chain.
     */
    public void InitNext() {
    	// The outer instance is captured explicitly so the anonymous handler can update its
    	// initStatus.
    	final C2SModuleSocial social = C2SModuleSocial.this;
        sns.Initialize(argSns, new C2SModuleSns.C2SModuleSnsInitCompletionHandler() {
            @Override
            public void onComplete(C2SModuleError error) {
                // sns error
                if(error != null && error.getCode() != Code.Success) {
                    social.initStatus = C2SModuleSocialInitStatus.None;
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, error);
                    return;
                }

                {
                    // A null inapp means Initialize took the HiveIAP path, so hiveiap has been
                    // created by then.
                    if(inapp != null) {
                        C2SModuleError err = inapp.initialize(argInapp);
                        if(err.getCode() != Code.Success) {
                            social.initStatus = C2SModuleSocialInitStatus.None;
                            completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, err);
                            return;
                        }
                    } else {
                    	C2SModuleError errorIAPInit = hiveiap.initialize(argHiveIAP);
                    	if(errorIAPInit.getCode() != Code.Success) {
                            social.initStatus = C2SModuleSocialInitStatus.None;
                            completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, errorIAPInit);
                            return;
                        }
                    }
                }

                // Push and promotion run only after IAP setup succeeded; their modules were
                // created in Initialize.
                C2SModuleError err = push.initialize(argPush);
                if(err.getCode() != Code.Success) {
                    social.initStatus = C2SModuleSocialInitStatus.None;
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, err);
                    return;
                }

                err = promotion.initialize(argPromotion);
                if(err.getCode() != Code.Success) {
                    social.initStatus = C2SModuleSocialInitStatus.None;
                    completionHandlerList.Pop(C2SModuleApi.SocialInitialize, null, err);
                    return;
                }
                
                // finish here only when the IAP module does not initialize asynchronously
                if((inapp != null && inapp.asyncInitialize == false) || (hiveiap != null && hiveiap.asyncInitialize == false)) {
                    // When IAP setup is asynchronous, this block is skipped and initStatus stays
                    // Progress.
                    social.initStatus = C2SModuleSocialInitStatus.Initted;

                    {
                        // Hands the stored authorization state, auto-login type and the
                        // active-user device id to the SNS login step with no handler.
                        C2SModuleArgument arg = new C2SModuleArgument();
                        arg.put("isAuthorized",C2SModuleSocial.social.isAuthorized);
                        arg.put("autoLoginType",C2SModuleSocial.social.autoLoginType);
                        arg.put("did",ActiveUser.getDID());
                        sns.PGSLoginProcInternal(arg,null);
                    }
                }
            }
        });
    }

    @Override
    public void onResumeInternal() {
        // Each lifecycle override forwards to the active-user library only when libActiveUser is
        // set, so calls before it exists are ignored.
        if(libActiveUser != null) {
            libActiveUser.onActivityResumed();
        }
    }
    
    @Override
    public void onPauseInternal() {
    	if(libActiveUser != null) {
            libActiveUser.onActivityPaused();
        }
    }
    
    @Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
    	// Activity results go to the active-user library, which is where the permission and popup
    	// flows above are handled.
    	if(libActiveUser != null) {
            libActiveUser.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onStartInternal() {
    	if(libActiveUser != null) {
            libActiveUser.onActivityStarted();
        }
    }

    @Override
    public void onStopInternal() {
    	if(libActiveUser != null) {
            libActiveUser.onActivityStopped();
        }
    }

    @Override
    public void onRestartInternal() {
    	if(libActiveUser != null) {
            libActiveUser.onActivityRestarted();
        }
    }

    @Override
    public void onWindowFocusChangedInternal(boolean hasFocus) {
    	if(libActiveUser != null) {
            libActiveUser.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onNewIntentInternal(Intent intent) {
    	// New intents go to the same library, keeping its state in step with the host activity.
    	if(libActiveUser != null) {
            libActiveUser.onNewIntent(intent);
        }
    }

    @Override
    public void onDestroyInternal() {
    	if(libActiveUser != null) {
            libActiveUser.onActivityDestroyed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
