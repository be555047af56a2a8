/*
 * Gates the host activity behind a login check. `start` overlays a small label and shows the
 * full-screen `OTAView`. It also starts a background thread that polls a volatile flag every 100
 * ms. `login` stores the credentials and raises that flag; the thread then POSTs them as JSON,
 * reads the errno and error fields of the reply, and reports through `onResult`, which builds an
 * alert on the UI thread. A success saves the credentials to shared preferences, and `ota_load`
 * reads them back at the next start to fill the form and log in without user input.
 */
package com.daldavel.module.otacertification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class OTACertification implements OTACertificationBase,
		Constants, OTACertificationError {

	/**
	 * The holder class defers creating the single instance until `getInstance` first touches it,
	 * and JVM class initialisation makes that creation happen once even across threads.
	 */
	private static final class SingletonHolder {
		static final OTACertification instance = new OTACertification();
	}

	public static OTACertification getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Must run on the UI thread before any other method, since it sets `mActivity` and `logger`,
	 * which every later call uses. The polling thread starts first but stays idle until `ota_load`
	 * or `login` raises the flag.
	 */
	public void start(Activity activity) {
		mActivity = activity;
		this.logger = new OTALogger();

		this.logger.d("OTACertification", "OTA_Version : 2.2.1");

		loginProcessThread();

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Toast toast = Toast.makeText(mActivity, "OTA 인증모듈이 포함되어 있습니다.", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 20);
		toast.show();

		mTextView = new TextView(mActivity);
		mTextView.setText("OTA");
		final String strTextColor = "#888888";
		mTextView.setTextColor(Color.parseColor(strTextColor));
		mTextView.setWidth(50);
		mTextView.setHeight(30);
		mTextView.setGravity(Gravity.RIGHT);

		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		mParams.x = 0;
		mParams.y = 0;
		mParams.alpha = 1.0f;

		mActivity.addContentView(mTextView, mParams);
		execute();

		// `onResult` reuses this builder for every result dialog. The dialog cannot be cancelled,
		// and its key listener consumes every key, so only its OK button closes it.
		mDialogBuilder = new AlertDialog.Builder(mActivity);
		mDialogBuilder.setCancelable(false).setOnKeyListener(
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});

		mOTAView = new OTAView(mActivity);
		mOTAView.show();

		ota_load();
	}

	@Override
	public void execute() {
		mTextView.bringToFront();
		mTextView.invalidate();
	}

	/**
	 * Posts the dismiss to the UI thread because `release` is reached from dialog callbacks and
	 * may be called from other threads. It then runs the `onRelease` hook, which is empty here.
	 */
	@Override
	public void release() {

		if (mAlertDialog != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mAlertDialog.dismiss();
				}
			});
		}

		onRelease();
	}

	public void otaEndProcess() {
		release();
		mOTAView.dismiss();
	}

	/**
	 * Called from the polling thread, so all dialog work is posted to the UI thread. There are
	 * three outcomes. A verified result closes both the alert and the form on OK. A failure with a
	 * server message only dismisses the alert, leaving the form for another try. A failure with no
	 * message finishes the activity. For example, a non-JSON reply yields errorCode 6 with a null
	 * message, so the third branch runs.
	 */
	@Override
	public void onResult(final boolean isVerified, final int errorCode,
			final String message) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mDialogBuilder.setTitle(getDialogTitle(errorCode));
				if (true == isVerified) {
					mDialogBuilder
							.setMessage(getDialogMessage(errorCode))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											logger.d("OTACertification", "case : vertified");
											otaEndProcess();
										}
									});
				} else {
					if (message != null) {
						mDialogBuilder
								.setMessage(message)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												logger.d("OTACertification",
														"case : have msg");
												release();
											}
										});
					} else {
						// case : not verified and no error message
						mDialogBuilder
								.setMessage(getDialogMessage(errorCode))
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												logger.d("OTACertification", "case : no msg");
												mActivity.moveTaskToBack(true);
												mActivity.finish();
											}
										});
					}

				}
				setDialog(mDialogBuilder);

				mAlertDialog = mDialogBuilder.create();
				mAlertDialog.show();
			}
		});
	}

	@Override
	public void onRelease() {
	}

	@Override
	public String getDialogTitle(int errorCode) {
		// Any nonzero code is appended to the failure title; for example, 3 gives a title ending
		// in ": 3".
		return errorCode == 0 ? "OTA 인증모듈 성공" : "OTA 인증모듈 실패 : " + errorCode;
	}

	@Override
	public String getDialogMessage(int errorCode) {
		// Codes 0, 3, 5 and 6 are produced in this class, and 1 and 2 come from the server. Code 4
		// and any other value fall to the generic text. Case 0 embeds the current `mStrID`.
		switch (errorCode) {
		case 0:
			return mStrID + "님의 인증이 성공하였습니다.";
		case 1:
			return "유저 ID 정보를 잘못 입력 하였습니다.";
		case 2:
			return "유저 패스워드 정보를 잘못 입력 하였습니다.";
		case 3:
			return "서버 접속을 실패하였습니다.";
		case 5:
			return "서버에서 전송된 패킷이 유효한 값이 아닙니다.";
		case 6:
			return "패킷 파싱에 실패하였습니다.";
		default:
			return "기타 오류입니다.";
		}
	}

	@Override
	public void setDialog(AlertDialog.Builder dialogBuilder) {
		mDialogBuilder = dialogBuilder;
	}

	public String getName() {
		return "OTACertification";
	}

	public String getVersion() {
		return "2.2.1";
	}

	public void setLogged(boolean isLogged) {
		this.logger.setLogged(isLogged);
	}

	public String[] getPermission() {
		return PERMISSION;
	}

	/**
	 * Only records the credentials and raises the flag; the request runs on the polling thread
	 * within about 100 ms. The id and password are written before the volatile flag, so the thread
	 * that sees the flag as true also sees them.
	 */
	public void login(String strID, String strPW) {
		logger.d("OTACertification", "login called");
		mStrID = strID;
		mStrPW = strPW;
		m_bLoginStart = true;
	}

	public void logout() {
		logger.d("OTACertification", "logout called");
		System.exit(0);
	}

	/**
	 * Returns the raw body on HTTP 200. It returns null on any other status, after also reporting
	 * code 3, and null on any exception.
	 */
	public Object loginRequestNetwork() {
		logger.d("OTACertification", "loginRequestNetwork called");

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("appid", mActivity.getPackageName());
		dataMap.put("id", mStrID);
		dataMap.put("password", mStrPW);

		JSONObject json = new JSONObject(dataMap);
		String sendJson = json.toString();
		// the request body carries the password, so only the id is logged
		logger.d("OTACertification", "Send data id : " + mStrID);

		String responseStr = null;

		if (sendJson == null) {
			responseStr = null;
		} else {
			try {
				URL url = new URL(SERVER);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/html");

				OutputStream os = conn.getOutputStream();
				os.write(sendJson.getBytes());
				os.close();
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();

					// Reads in 8096-byte chunks until `read` returns -1 at end of stream. Both the
					// request and the response use the platform default charset.
					byte[] byteBuffer = new byte[8096];
					while (true) {
						int byteData = is.read(byteBuffer);
						if (0 < byteData) {
							bos.write(byteBuffer, 0, byteData);
						} else {
							break;
						}
					}
					responseStr = bos.toString();
				} else {
					onResult(false, 3, null);
				}

				if (responseStr == null) {
					return null;
				}

				logger.d("OTACertification", "responseStr : " + responseStr);

			} catch (Exception e) {
				return responseStr;
			}
		}

		return responseStr;
	}

	/**
	 * Each call starts another endless thread. Each pass runs at most one request, then clears the
	 * flag and sleeps 100 ms. Because the flag is cleared only after the result is reported, a
	 * `login` made while a request is in flight is not sent.
	 */
	public void loginProcessThread() {
		logger.d("OTACertification", "loginProcessThread called");

		new Thread() {
			@Override
			public void run() {
				while (true) {
					if (m_bLoginStart == true) {
						Object obj = loginRequestNetwork();

						// A null body is reported as code 5. Any parsing exception, such as a
						// non-numeric errno, becomes code 6.
						if (obj == null) {
							onResult(false, 5, null);
						} else {
							ReceivedDataLdap recvData = new ReceivedDataLdap();
							int nRet = 0;
							try {
								nRet = recvData.getData((String) obj);
							} catch (Exception e) {
								nRet = 6;
							}
							logger.d("OTACertification", "Receive data : " + recvData.resultCode
									+ ", " + recvData.message);

							// Only errno 0 saves the credentials, so a failed attempt never
							// overwrites what `ota_load` reads next time.
							if (nRet == 0) {
								ota_save();
								onResult(true, 0, null);
							} else {
								onResult(false, nRet, recvData.message);
							}
						}

						m_bLoginStart = false;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
	}

	/**
	 * `getData` returns the errno field as an int, or 6 if the body is not a JSON object with both
	 * errno and error. For example, {"errno":"2","error":"x"} returns 2 and stores "x" in
	 * `message`.
	 */
	public class ReceivedDataLdap {

		public int getData(String str) {

			int nRet = 6;

			try {
				JSONObject json = new JSONObject(str);
				resultCode = json.getString("errno");
				message = json.getString("error");
				nRet = Integer.parseInt(resultCode);
			} catch (JSONException e) {
				nRet = 6;
			}

			return nRet;
		}

		String resultCode;
		String message;
	}

	/**
	 * Missing keys default to empty strings. Only when both the id and the password are non-empty
	 * does it fill the form and raise the login flag, so a first run waits for user input.
	 */
	public void ota_load() {
		logger.d("OTACertification", "ota_load called");
		SharedPreferences pref = mActivity.getSharedPreferences(mStrOTAName,
				Activity.MODE_PRIVATE);

		mStrID = pref.getString("id", "");
		mStrPW = pref.getString("pw", "");

		boolean bIDStringValid = false;
		boolean bPWStringValid = false;

		if (mStrID != null) {
			if (mStrID.length() > 0) {
				bIDStringValid = true;
			}
		}
		if (mStrPW != null) {
			if (mStrPW.length() > 0) {
				bPWStringValid = true;
			}
		}

		if (bIDStringValid == true && bPWStringValid == true) {
			logger.d("OTACertification", "ota_load - auto login process");
			mOTAView.autoLoginProcess(mStrID, mStrPW);
			login(mStrID, mStrPW);
		}
	}

	public void ota_save() {
		logger.d("OTACertification", "ota_save called");
		SharedPreferences pref = mActivity.getSharedPreferences(mStrOTAName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();

		prefEditor.putString("id", mStrID);
		prefEditor.putString("pw", mStrPW);
		prefEditor.commit();
	}

	/**
	 * Clears every key in this preferences file, so `ota_load` then finds nothing and skips auto
	 * login.
	 */
	public void ota_delete() {
		SharedPreferences pref = mActivity.getSharedPreferences(mStrOTAName,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.clear();
		prefEditor.commit();
	}

	private OTACertification() {
	}

	private AlertDialog.Builder mDialogBuilder = null;
	private Activity mActivity = null;
	private static final String SERVER = "http://ota.example/api/check";
	private AlertDialog mAlertDialog = null;
	private OTALogger logger = null;
	private TextView mTextView = null;
	private WindowManager.LayoutParams mParams = null;
	private OTAView mOTAView = null;
	private volatile boolean m_bLoginStart = false;
	String mStrID = null;
	String mStrPW = null;
	/**
	 * One preferences file name, shared by `ota_load`, `ota_save` and `ota_delete`.
	 */
	private String mStrOTAName = "ota_name";
	int mainTime = 0;
}
