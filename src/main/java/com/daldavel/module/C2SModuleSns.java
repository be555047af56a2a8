package com.daldavel.module;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.mercury.Mercury;
import com.daldavel.module.offerwall.OfferwallData;
import com.daldavel.module.tracking.C2STrackingManager;
import com.daldavel.peppermint.Peppermint;
import com.daldavel.peppermint.util.PeppermintLanguageResource;
import com.daldavel.peppermint.util.PeppermintResource;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Subclasses implement the *Internal hooks and Initialize, and the static entry points reach them
 * only through the inherited sns field, so sns must hold a concrete instance before any of these
 * entry points is called.
 */
public abstract class C2SModuleSns extends C2SModule{

	
	/**
	 * Preference key under which Login stores the authorized flag in the activity's private
	 * preferences.
	 */
	public static final String IS_AUTHORIZED 		= "akfiekslfkeifjalgr";
	
	public String formalVid = null;
	public String sessionToken = null;
	public String selectUrl = null;
	public String usedVid_userid = null;
	public int newMessageCount = 0;
	public int newFriendCount = 0;
	public int newRequestCount = 0;
	
	public HashMap<String, String> vid2uid = new HashMap<String, String>();
	public HashMap<String, String> uid2vid = new HashMap<String, String>();
	public String appScopedId = null;
	
	/**
	 * Callback for Initialize, which reports only an error value and carries no result argument.
	 */
	public static interface C2SModuleSnsInitCompletionHandler {
		public void onComplete(C2SModuleError error);
	}

	protected boolean isShowLog = false;
	protected String TAG = "hub log";
	
	
	/**
	 * Returns social.autoLoginType, or "" when social is null or the type is empty. In this class
	 * the type becomes "platform" after a login that returned a uid and "guest" after one that did
	 * not. Logout sets it to "authorized" or "".
	 */
	public static String GetLoginType() {
		String result = "";
		if(social != null)
		{
			result = android.text.TextUtils.isEmpty(social.autoLoginType) == true ? "" : social.autoLoginType;
		}
		
		return result;
	}
	
	public static int GetIsPGS() {
		return Peppermint.getIsPGS();
	}
	
	/**
	 * A null or empty string means default options. Malformed JSON returns an InvalidJsonFormat
	 * error at once, and neither a handler nor delegate is called in that case. Every string
	 * overload below follows this same pattern.
	 */
	public static C2SModuleError PGSLoginProc(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		// Passing a null handler makes the full overload report through delegate instead.
		return PGSLoginProc(options, null);
	}
	
	public static C2SModuleError PGSLoginProc(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return PGSLoginProc(options, handler);
	}
	public static C2SModuleError PGSLoginProc(C2SModuleArgument options) {
		return PGSLoginProc(options, null);
	}
	
	/**
	 * Full overload. A null options value becomes an empty argument, so the subclass hook always
	 * receives non-null options and a non-null handler.
	 */
	public static C2SModuleError PGSLoginProc(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			// The default handler sends the result to delegate tagged as SnsPGSLoginProc. Every
			// later operation builds the same kind of handler with its own constant.
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsPGSLoginProc, arg, error);
				}
			};
		}
		
		// The returned error is whatever the subclass hands back right away; the outcome itself
		// arrives later through the handler.
		return sns.PGSLoginProcInternal(options, handler);
	}

	
	
	/**
	 * Session has the same shape as PGSLoginProc; only the hook and the delegate tag differ.
	 */
	public static C2SModuleError Session(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Session(options, null);
	}
	
	public static C2SModuleError Session(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Session(options, handler);
	}
	public static C2SModuleError Session(C2SModuleArgument options) {
		return Session(options, null);
	}
	
	/**
	 * Defaults the options and handler, then delegates to SessionInternal without touching any
	 * shared state.
	 */
	public static C2SModuleError Session(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsSession, arg, error);
				}
			};
		}
		
		return sns.SessionInternal(options, handler);
	}

	
	
	/**
	 * Connect parses its input just as the other string overloads do.
	 */
	public static C2SModuleError Connect(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Connect(options, null); 
	}
	
	public static C2SModuleError Connect(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Connect(options, handler);
	}
	public static C2SModuleError Connect(C2SModuleArgument options) {
		return Connect(options, null);   
	}
	
	/**
	 * Connect changes no shared state here; any effect of connecting comes from ConnectInternal
	 * and the handler.
	 */
	public static C2SModuleError Connect(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsConnect, arg, error);
				}
			};
		}
		
		return sns.ConnectInternal(options, handler);
	}

	
	
	public static C2SModuleError Login(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Login(options, null); 
	}
	
	public static C2SModuleError Login(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Login(options, handler);
	}
	public static C2SModuleError Login(C2SModuleArgument options) {
		return Login(options, null);   
	}
	
	/**
	 * Unlike the plain operations, Login wraps the handler so that the results of a successful
	 * login land in shared state before the caller sees them.
	 */
	public static C2SModuleError Login(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsLogin, arg, error);
				}
			};
		}
		// A final copy is needed so the anonymous wrapper can call the chosen handler, whether
		// default or caller-supplied.
		final C2SModuleCompletionHandler userHandler = handler;
		C2SModuleCompletionHandler wrapper = new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
				
				// State is updated only on success. On failure the wrapper passes straight through
				// to the handler.
				if (error == null) {
					String vid = arg.getString("vid");
					String uid = arg.getString("uid");
					String vidSessionKey = arg.getString("sessionToken");
					String uidSessionKey = arg.getString("uidSession");
					
					// A vid updates social.vid and push. Tracking is told only when both the
					// tracking module and its library exist. push itself is dereferenced without a
					// check, so it must be non-null here.
					if (vid != null) {
						social.vid = vid;
						
						if (push.libPush != null) {
							push.libPush.setVID(vid);
						}
						
						if (tracking != null && tracking.libTracking != null) {
							C2STrackingManager.SetVid(vid);							
						}
					}
					// A uid marks a platform account. The authorized flag is persisted with
					// commit(), which writes synchronously, and the uid is handed to Mercury and
					// OfferwallData. weakActivity must still hold a live activity, or get()
					// returns null.
					if (uid != null) {
						social.isAuthorized = true;
						SharedPreferences sharedPreferences = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
						sharedPreferencesEditor.putBoolean(IS_AUTHORIZED, social.isAuthorized);
						sharedPreferencesEditor.commit();
						
						social.autoLoginType = "platform";
						social.uid = uid;
						Mercury.setUid(uid);
						OfferwallData.setUID(uid); 
					}else {
						social.autoLoginType = "guest";
					}
					
					// All four values are stored even when some are null, for example a guest
					// login that has a vid but no uid.
					C2SModuleLoginUserInfo.getInstance().setLoginUserInfo(uid ,uidSessionKey , vid , vidSessionKey);
				}
				// The caller's handler always runs, on both success and failure, and always after
				// the state updates above.
				userHandler.onComplete(arg, error); 
			}
		};
		
		return sns.LoginInternal(options, wrapper);
	}

	
	
	public static C2SModuleError Logout(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Logout(options, null); 
	}
	
	public static C2SModuleError Logout(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Logout(options, handler);
	}
	
	public static C2SModuleError Logout(C2SModuleArgument options) {
		return Logout(options, null);   
	}
	
	/**
	 * Logout wraps the handler to clear the session state once LogoutInternal completes.
	 */
	public static C2SModuleError Logout(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsLogout, arg, error);
				}
			};
		}
		
		final C2SModuleCompletionHandler userHandler = handler;
		// The wrapper reads "service" from arg whatever the error value is, so LogoutInternal must
		// always pass a non-null argument.
		C2SModuleCompletionHandler wrapper = new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
				
				String service = arg.getString("service");
				// For every service but the one string excluded here, the shared login state is
				// cleared. For that one service, only the handler call and the engagement flag
				// below happen.
				if(!"facebook".equals(service))
				{
				    // A previously authorized user keeps "authorized" as the auto-login type; any
				    // other user gets "", which GetLoginType reports unchanged.
				    social.autoLoginType = social.isAuthorized == true ? "authorized" : "";
					social.vid = null;
					social.uid = null;		
					social.libActiveUser.resetUserAgree();
					
					if (push.libPush != null) {
						push.libPush.setVID(null);
					}
					if (tracking != null) {
						tracking.reset();
					}
					
					// This clears the values that Login stored through setLoginUserInfo.
					C2SModuleLoginUserInfo.getInstance().clear();
				}
								
				// The handler is called first, and only then is the engagement flag set to false.
				// Both happen on error too, and for the excluded service.
				userHandler.onComplete(arg, error);	
				
				// Engagement
				ModuleEngagement.setIsLoggedIn(false);
			}
		};
		
		return sns.LogoutInternal(options, wrapper);
	}

	
	
	public static C2SModuleError Unregister(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Unregister(options, null); 
	}
	
	public static C2SModuleError Unregister(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Unregister(options, handler);
	}
	public static C2SModuleError Unregister(C2SModuleArgument options) {
		return Unregister(options, null);
	}
	
	/**
	 * Unregister defaults the options and handler, then wraps the handler to clear the user once
	 * the unregistration succeeds.
	 */
	public static C2SModuleError Unregister(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsUnregister, arg, error);
				}
			};
		}
		
		final C2SModuleCompletionHandler userHandler = handler;
		C2SModuleCompletionHandler wrapper = new C2SModuleCompletionHandler() {
			@Override
			public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
				
				// Only vid, uid and the user-agree state are cleared. Unlike Logout,
				// autoLoginType, push, tracking and the stored login info are left untouched.
				if (error == null) {
					social.vid = null;
					social.uid = null;		
					social.libActiveUser.resetUserAgree();
				}
				
				// Runs whether or not unregistering succeeded, after the clearing above.
				userHandler.onComplete(arg, error);	
			}
		};
		
		return sns.UnregisterInternal(options, wrapper);
	}

	
	
	/**
	 * User, Friends, Message, Post and Show below all follow the plain pattern: parse, default the
	 * options and handler, then delegate.
	 */
	public static C2SModuleError User(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return User(options, null); 
	}
	
	public static C2SModuleError User(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return User(options, handler);
	}
	
	public static C2SModuleError User(C2SModuleArgument options) {
		return User(options, null);
	}
	
	/**
	 * Fetches user data through UserInternal without changing any shared state in this class.
	 */
	public static C2SModuleError User(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsUser, arg, error);
				}
			};
		}
		
		return sns.UserInternal(options, handler);
	}

	
	
	public static C2SModuleError Friends(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Friends(options, null); 
	}
	
	public static C2SModuleError Friends(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Friends(options, handler);
	}
	
	public static C2SModuleError Friends(C2SModuleArgument options) {    
		return Friends(options, null);
	}
	
	/**
	 * Friends defaults the options and handler, then delegates to FriendsInternal.
	 */
	public static C2SModuleError Friends(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsFriends, arg, error);
				}
			};
		}
		
		return sns.FriendsInternal(options, handler);
	}
	
	
	
	public static C2SModuleError Message(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Message(options, null); 
	}
	
	public static C2SModuleError Message(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Message(options, handler);
	}
	
	public static C2SModuleError Message(C2SModuleArgument options) {    
		return Message(options, null);
	}
	
	/**
	 * Message defaults the options and handler, then delegates to MessageInternal.
	 */
	public static C2SModuleError Message(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsMessage, arg, error);
				}
			};
		}
		
		return sns.MessageInternal(options, handler);
	}

	
	
	public static C2SModuleError Post(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Post(options, null); 
	}
	
	public static C2SModuleError Post(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Post(options, handler);
	}
	
	public static C2SModuleError Post(C2SModuleArgument options) {
		return Post(options, null);   
	}
	
	/**
	 * Post defaults the options and handler, then delegates to PostInternal.
	 */
	public static C2SModuleError Post(C2SModuleArgument options, C2SModuleCompletionHandler handler) { 
		
		if (options == null) {                   
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsPost, arg, error);
				}
			};
		}
		
		return sns.PostInternal(options, handler); 
	}

	
	
	public static C2SModuleError Show(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Show(options, null); 
	}
	
	public static C2SModuleError Show(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return Show(options, handler);
	}
	
	public static C2SModuleError Show(C2SModuleArgument options) {
		return Show(options, null);   
	}
	
	/**
	 * Show defaults the options and handler, then delegates to ShowInternal.
	 */
	public static C2SModuleError Show(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			options = new C2SModuleArgument();
		}
		
		if (handler == null) {
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.SnsShow, arg, error);
				}
			};
		}
		
		return sns.ShowInternal(options, handler);
	}

	
	/**
	 * SaveData has no string overload and no delegate fallback. Both the options and the handler
	 * are required; otherwise it returns InvalidArg without calling the hook.
	 */
	public static C2SModuleError SaveData(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		if (handler == null || options == null) {
			return new C2SModuleError("invalid arg", Code.InvalidArg);
		}
		
		return sns.SaveDataInternal(options, handler);
	}
	
	
	/**
	 * Only the handler is required here. Null options are passed through to LoadDataInternal as
	 * they are.
	 */
	public static C2SModuleError LoadData(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		if (handler == null) {
			return new C2SModuleError("invalid arg", Code.InvalidArg);
		}
		
		return sns.LoadDataInternal(options, handler);
	}

	
	/**
	 * A null or empty string leads to null options, which the full overload rejects with
	 * InvalidArg.
	 */
	public static C2SModuleError SetGuestUserInfo(String arg) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return SetGuestUserInfo(options);
	}
	
	public static C2SModuleError SetGuestUserInfo(C2SModuleArgument options) {
		return SetGuestUserInfo(options, null);
	}
	
	public static C2SModuleError SetGuestUserInfo(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument options = null;
		if (arg != null && !arg.isEmpty()) {
			try {
				options = gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return SetGuestUserInfo(options, handler);
	}

	
	/**
	 * The handler is never called in this overload; the outcome is only the returned error.
	 * Success is an error object built with the no-argument constructor.
	 */
	public static C2SModuleError SetGuestUserInfo(C2SModuleArgument options, C2SModuleCompletionHandler handler) {
		
		if (options == null) {
			return new C2SModuleError("invalid arg", Code.InvalidArg);
		}
		
		// weakActivity must still refer to a live activity, because get() is dereferenced
		// directly.
		SharedPreferences sharedPreferences = weakActivity.get().getPreferences(Context.MODE_PRIVATE);
		String type = options.getString("type");
		
		// The type "remove" deletes both guest keys and reports success even if they were absent.
		// The guest fields are not checked in that case.
		if (android.text.TextUtils.isEmpty(type) == false && type.equals("remove")) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.remove(C2SModuleSnsHub.getGuestVidKey());
			sharedPreferencesEditor.remove(C2SModuleSnsHub.getGuestVidSessionKey());
			sharedPreferencesEditor.commit();
			
			return new C2SModuleError();
		}
		
		String guest_vid = options.getString("guestVid");
		String guest_vid_session_key = options.getString("guestSessionToken");
		
		// Both values must be non-empty. A guest vid without a session token is rejected, and
		// nothing is written.
		if (android.text.TextUtils.isEmpty(guest_vid) || android.text.TextUtils.isEmpty(guest_vid_session_key)) {
			return new C2SModuleError("invalid arg", Code.InvalidArg);
		}
		
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(C2SModuleSnsHub.getGuestVidKey(), guest_vid);
		sharedPreferencesEditor.putString(C2SModuleSnsHub.getGuestVidSessionKey(), guest_vid_session_key);
		// commit() returns false when the preference write fails, which is reported as
		// FailOperation.
		boolean result = sharedPreferencesEditor.commit();
		
		if (result == false) {
			return new C2SModuleError("File write failed.", Code.FailOperation);
		}
		
		return new C2SModuleError();
	}


	/**
	 * Receives the vid picked in the page, or null when the dialog closed without a pick.
	 */
	public interface IPostWebView {
		public void onWebViewFinish(String vid);	
	}
	
	/**
	 * PostWebView is an inner class rather than a static one, so creating it needs an enclosing
	 * C2SModuleSns instance such as sns.
	 */
	public class PostWebView {
		
		public PostWebView(Activity _activity) {
			activity = _activity;
			IpostWebView = null;
		}
	    public PostWebView(Activity _activity,IPostWebView _IpostWebView) {
	    	activity = _activity;
	    	IpostWebView = _IpostWebView;
	    }

		
		private Activity activity = null;
		private Dialog webViewDialog = null;
		private IPostWebView IpostWebView = null;
		private String select = null;
	    
		/**
		 * Builds the dialog on the UI thread, so webViewDialog is null until that runnable runs.
		 * The dialog is not shown here; onPageFinished shows it once the first page has loaded.
		 */
		public void launchView(final String url , final String postData) {
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {	            	
	                webViewDialog = onCreateWebViewDialog(createWebView(url , postData));
	            }
	        });
	    }
	    
		//-----------------------------------------------------------------------------------
		/*!
		 * @brief	WebView Client
		 */
	    class WebViewCallBack extends WebViewClient {
	    	
			/**
			 * Spinner created on the first resource load and kept for this client's lifetime, so
			 * later loads don't create another one.
			 */
			ProgressDialog webProgressDialog = null;
			
			/**
			 * Makes only the first logincenter link count, so a second matching URL cannot
			 * overwrite select or dismiss again.
			 */
			boolean isProgressingScheme = false;
			
			@Override
			public void onLoadResource(WebView view, String url) {
				
				// The first resource load opens the spinner before the main dialog is visible.
				if(webProgressDialog == null){
					
					webProgressDialog = new ProgressDialog(activity);
					webProgressDialog.setMessage(getLoadingText(activity));
					webProgressDialog.setCancelable(true);
					// Cancelling the spinner before the first page finishes closes the page with
					// nothing selected, as the close button does.
					webProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if(IpostWebView != null) {
								IpostWebView.onWebViewFinish(select);
							}
						}
					});
					webProgressDialog.show();
				}
				
				super.onLoadResource(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				
				if(url != null) {
					try {
		 	        	Uri uri = Uri.parse(url);
		 	        	if (TextUtils.equals("c2s", uri.getScheme()) && TextUtils.equals("logincenter", uri.getHost()) && !isProgressingScheme) {
		 	        		isProgressingScheme = true;
		 	        		select = uri.getQueryParameter("vid");
		 	        		webViewDialog.dismiss();
		 	        	} else {
		 	        		result = super.shouldOverrideUrlLoading(view, url);
		 	        	}	
					} catch (Exception e) {
						e.printStackTrace();
						result = super.shouldOverrideUrlLoading(view, url);
					}
				}
				else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				
				return result;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// This shows the main dialog only while the spinner is still up, which is true
				// after the first page. Later pages find the spinner dismissed and skip this. If
				// the spinner was cancelled first, the main dialog is never shown.
				if(webProgressDialog != null && webProgressDialog.isShowing()){
					webViewDialog.show();
					webProgressDialog.dismiss();
				}
			}	
			
			@SuppressWarnings("deprecation")
			private String getLoadingText(Context context){
				
				String loadingText = "Loading...";
				
				final String countryCode = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
			    final String languageCode = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
			    
			    if(TextUtils.equals("ko", languageCode))
			    	loadingText = "로딩 중...";
			    else if(TextUtils.equals("tw", countryCode))
			    	loadingText = "加載中...";
			    else if(TextUtils.equals("hk", countryCode))
			    	loadingText = "加載中...";
			    else if(TextUtils.equals("zh", languageCode))
			    	loadingText = "加载中...";
			    else if(TextUtils.equals("ja", languageCode))
			    	loadingText = "ローディング中...";
			    else if(TextUtils.equals("de", languageCode))
			    	loadingText = "Verladung...";
			    else if(TextUtils.equals("fr", languageCode))
			    	loadingText = "Chargement...";

				return loadingText;
			}
	    }

	    /**
	     * Full-screen translucent dialog around the given view. The cancel listener does nothing.
	     * Dialog.cancel() dismisses, though, so the back key, the bar buttons and a logincenter
	     * link all reach the dismiss listener, which reports select.
	     */
	    private Dialog onCreateWebViewDialog(View customizeView) {			

			Dialog dialog = new Dialog(activity , android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(IpostWebView != null) {
						IpostWebView.onWebViewFinish(select);
					}
				}
			});			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			// A null view leaves the dialog with no content.
			if (customizeView != null) {
				dialog.setContentView(customizeView , params);			
			}

			return dialog;						
		}
	    
	    
	    /**
	     * Stacks the native top bar above a WebView inside a vertical layout, and starts the POST
	     * load before the view is attached.
	     */
	    private View createWebView(String strURL, String postData) {
	    	
			WebView webview;
			
			// A null or empty body becomes "", so postUrl receives a zero-length byte array
			// instead of null.
			if (TextUtils.isEmpty(postData)) {
				postData = "";
			}		
			
			LinearLayout layout = new LinearLayout(activity.getApplicationContext());
			layout.setOrientation(LinearLayout.VERTICAL);
	    	
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

			layout.addView(setNativeTopBar());
			
			webview = new WebView(activity);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setPadding(0 , 0 , 0 , 0);
		
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			webview.setLayoutParams(params); 
			
			webview.setWebViewClient(new WebViewCallBack());
			webview.getSettings().setJavaScriptEnabled(true);
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run.
			try {
				webview.postUrl(strURL, postData.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			// These LinearLayout params replace the ones set above, and they are what the vertical
			// layout uses for the WebView.
			webview.setLayoutParams(llp);
			layout.addView(webview);
			
			return layout;
		}
	    
	    
		/**
		 * Builds a dark bar whose height is topBarSize(68). It holds a logo on the left and, on
		 * the right, an arrow button with a text label to its left. Both the label and the arrow
		 * dismiss the dialog.
		 */
		public View setNativeTopBar()
		{
			// The arrow receives this id so the label's LEFT_OF rule can position against it. The
			// id is set before the arrow is added.
			final int CLOSE_BUTTON = 0x2711;
			
			RelativeLayout topLayout = new RelativeLayout(this.activity.getApplicationContext());
			topLayout.removeAllViews();
			topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarSize(68, false)));
			topLayout.setBackgroundColor(Color.parseColor("#303030"));

			// Drawables are looked up by name through PeppermintResource and then scaled to sizes
			// from topBarSize.
			Bitmap tmphiveBitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), PeppermintResource.getID(this.activity, "R.drawable.hive_logo"));
			Bitmap hiveBitmap = Bitmap.createScaledBitmap(tmphiveBitmap, topBarSize(125, false), topBarSize(24, false), true);
			
			ImageView hiveLogo = new ImageView(this.activity.getApplicationContext());
			hiveLogo.setImageBitmap(hiveBitmap);
			hiveLogo.setAdjustViewBounds(true);
			hiveLogo.setScaleType(ImageView.ScaleType.FIT_XY);
			hiveLogo.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout.LayoutParams hiveLogoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hiveLogoParams.leftMargin = topBarSize(20, false);
			hiveLogoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			hiveLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			hiveLogo.setLayoutParams(hiveLogoParams);
			topLayout.addView(hiveLogo);
			
			
			TextView closeButtonText = new TextView(this.activity);
		
			closeButtonText.setText(PeppermintLanguageResource.getBacktoGameText());
			// setTextSize(float) reads its value as sp, which is why the text branch of topBarSize
			// returns an unconverted size.
			closeButtonText.setTextSize(topBarSize(28, true));
			closeButtonText.setTextColor(Color.WHITE);
			closeButtonText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					webViewDialog.dismiss();
				}
			});
			
			RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeTextParams.rightMargin = topBarSize(10, false);
			closeTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			closeTextParams.addRule(RelativeLayout.LEFT_OF, CLOSE_BUTTON);
			closeButtonText .setLayoutParams(closeTextParams);
			
			topLayout.addView(closeButtonText);
			

			
			Bitmap tmparrowBitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), PeppermintResource.getID(this.activity, "R.drawable.hive_arrow_btn"));
			Bitmap arrowBitmap = Bitmap.createScaledBitmap(tmparrowBitmap, topBarSize(16, false), topBarSize(26, false), true);
		
			ImageView closeButton = new ImageView(this.activity.getApplicationContext());
			closeButton.setImageBitmap(arrowBitmap);
			closeButton.setAdjustViewBounds(true);
			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{						
					webViewDialog.dismiss();
				}
			});

			RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
			closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeButtonParams.rightMargin =	topBarSize(10, false);
			closeButton.setLayoutParams(closeButtonParams);
			closeButton.setId(CLOSE_BUTTON);
		
			topLayout.addView(closeButton);
			
			return topLayout;
		}
		
		
		/**
		 * Scales the close image to 54 by 30 dp, and doubles both sides when the screen is wider
		 * than 640 dp. For example, with a density of 2 and a width of 1280 px, the width is
		 * exactly 640 dp, so no doubling happens and the result is 108 by 60 px. A click dismisses
		 * the dialog.
		 */
		public void setCloseButton()
		{
			ImageView _closeButton = new ImageView(activity);

			Bitmap tmpcloseBitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), PeppermintResource.getID(activity.getApplicationContext(), "R.drawable.hub_btn_close"));
			
			// scale the close button for the device resolution
			DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
			int widthPX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54.0f, dm);
			int heightPX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, dm);
			if(dm.widthPixels / dm.density > 640.0f ){
				widthPX *= 2;
				heightPX *= 2;
			}
		
			Bitmap closeBitmap = Bitmap.createScaledBitmap(tmpcloseBitmap, widthPX , heightPX , true);
			_closeButton.setImageBitmap(closeBitmap);
			_closeButton.setAdjustViewBounds(true);
			_closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
			_closeButton.setBackgroundColor(Color.TRANSPARENT);
		
			_closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webViewDialog.dismiss();
				}
			});
		}

		
		/**
		 * Divides a design size by a factor chosen from the screen width in dp, using separate
		 * width thresholds for landscape and portrait. Non-text sizes are floored to whole dp and
		 * then converted to px. For example, in portrait at 360 dp with density 3, the size 68
		 * becomes 68/1.7777778 = 38.25, which floors to 38 dp, or 114 px.
		 */
		private int topBarSize(int sizeDP, boolean isText) 
		{
			float pivotSize, deviceWidth, deviceHeight, flooredDp;
	
			DisplayMetrics dm = this.activity.getApplicationContext().getResources().getDisplayMetrics();
			
			deviceWidth = dm.widthPixels / dm.density;
			deviceHeight = dm.heightPixels / dm.density;
			
			// A screen wider than it is tall uses the landscape table. For example, at 800 dp the
			// size 68 becomes 68/1.25 = 54.4, which floors to 54 dp.
			if (deviceWidth > deviceHeight) 
			{	
				if (deviceWidth >= 1024) 
				{
					pivotSize = sizeDP / 1.0F;
				}
				else if (deviceWidth >= 768) 
				{
					pivotSize = sizeDP / 1.25F;
				}
				else if (deviceWidth >= 736) 
				{
					pivotSize = sizeDP / 1.3043479F;
				}
				else if (deviceWidth >= 640) 
				{
					pivotSize = sizeDP / 1.5F;
				}
				else if (deviceWidth >= 568) 
				{
					pivotSize = sizeDP / 1.6901408F;
				}
				else if (deviceWidth >= 480) 
				{
					pivotSize = sizeDP / 2.0F;
				}
				else 
				{
					pivotSize = sizeDP / 3.0F;
				}				
			}
			else 
			{
				if (deviceWidth >= 640) 
				{
					pivotSize = sizeDP / 1.0F;
				}
				else if (deviceWidth >= 600) 
				{
					pivotSize = sizeDP / 1.0666667F;
				}
				else if (deviceWidth >= 480) 
				{
					pivotSize = sizeDP / 1.3333334F;
				}
				else if (deviceWidth >= 414) 
				{
					pivotSize = sizeDP / 1.5458937F;
				}
				else if (deviceWidth >= 360) 
				{
					pivotSize = sizeDP / 1.7777778F;
				}
				else 
				{
					pivotSize = sizeDP / 2.0F;
				}
			}
			
			// Text sizes are only rounded, with no px conversion. For example, 28 at 360 dp in
			// portrait gives 15.75, which rounds to 16.
			if(!isText) 
			{
				flooredDp = (float) Math.floor(pivotSize);
	
				float pixelValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, flooredDp, dm);
				
				return Math.round(pixelValue);
			}
			else 
			{
				return Math.round(pivotSize);
			}
		}
	}
	
	/**
	 * Each hook receives non-null options and a non-null handler from the public wrappers, except
	 * LoadDataInternal, whose options may be null. Each returns an immediate error, and for Login,
	 * Logout and Unregister the handler it receives is the state-updating wrapper.
	 */
	protected abstract C2SModuleError PGSLoginProcInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError SessionInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError ConnectInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError LoginInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError LogoutInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError UnregisterInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError UserInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError FriendsInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError MessageInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError PostInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError ShowInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError SaveDataInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	protected abstract C2SModuleError LoadDataInternal(C2SModuleArgument options, C2SModuleCompletionHandler handler);
	
	/**
	 * Subclass initialization reports through its own completion interface rather than through
	 * delegate.
	 */
	public abstract void Initialize(C2SModuleArgument options, C2SModuleSnsInitCompletionHandler handler);  
}
