/*
 * Sends one login-center request per call and turns the reply into a typed response object.
 * processNetworkTask serializes the given JSON and signs it with a SHA-1 hex hash. It encrypts the
 * JSON with AES under a key derived from the current Unix-second timestamp, Base64-encodes it and
 * POSTs it to the URL that selectTarget picks. The reply is decrypted with a key derived from its
 * Timestamp header and checked against its Hash header, and parseReceiveData then maps it to the
 * Response class for the command. Retries and per-attempt timeouts come from NetworkTimeChecker,
 * and NetworkTimeoutProperties keeps the last measured round-trip time between calls.
 */
package com.daldavel.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder: the nested classes carry request and response fields, and the static methods
 * do the network exchange, key derivation and parsing.
 */
public final class C2SModuleNetwork {
    /**
     * Cipher transformation used by both encrypt and decrypt; createSecretKey takes the key
     * algorithm name from cryptAlgorithm.
     */
    private static final String ENC_FORMAT = "AES/CBC/PKCS7Padding";
    private static final String cryptAlgorithm = "AES";
    private static final String cryptMode = "CBC";
    private static final String cryptPadding = "PKCS7Padding";
    /**
     * One IV instance is shared by every encrypt and decrypt call, so both ends of the exchange
     * must use the same IV for messages to round-trip.
     */
    private static AlgorithmParameterSpec spec = new IvParameterSpec(new byte[16]);
    private static String TAG = "C2SModule";
    /**
     * Read only by LogD; when false, every debug message in this class is dropped.
     */
    protected static boolean isShowLog = false;
    /**
     * Consulted by selectTarget only when the server state is not the sandbox one; the sandbox
     * check takes precedence.
     */
    protected static boolean useStaging = false;

    
    /**
     * Private so the class cannot be instantiated; all behaviour is reached through static
     * members.
     */
    private C2SModuleNetwork() {
    }

    /**
     * Each constant selects one path in selectTarget and one Response class in parseReceiveData.
     */
    public enum RequestNetworkCmd {
        LoginCenter_preLogin,
        LoginCenter_Login,
        LoginCenter_GuestLogin,
        LoginCenter_Logout,
        LoginCenter_Update,
        LoginCenter_GetVid,
        LoginCenter_GetUid,
    }

    /**
     * Plain field holder; toString renders the fields as comma-separated name=value pairs.
     */
    public static class RequestPreloginData {
        public String appid;
        public String gameid;
        public String did;
        
        public String toString() {
            return	"appid="+appid+
            		", gameid="+gameid+
            		", did="+did;
        }
    }

    /**
     * toString lists vid before sessionkey, which is not the declaration order.
     */
    public static class RequestLoginData {
        public String appid;
        public String gameid;
        public String did;
        public String platform;
        public String uid;
        public String token;
        public String kakao_sdkver;
        public String kakao_hased_id;
        public String sessionkey;
        public String vid;
        public String country;
        public String language;
        
        public String toString() {
            return	"appid="+appid+
            		", gameid="+gameid+
            		", did="+did+
            		", platform="+platform+
            		", uid="+uid+
            		", token="+token+
            		", kakao_sdkver="+kakao_sdkver+
            		", kakao_hased_id="+kakao_hased_id+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", country="+country+
            		", language="+language;
        }
    }

    /**
     * Field holder with the same name=value toString layout as the other request classes.
     */
    public static class RequestGuestloginData {
        public String appid;
        public String gameid;
        public String did;
        public String vid;
        public String sessionkey;
        public String country;
        public String language;
        
        public String toString() {
            return	"appid="+appid+
            		", gameid="+gameid+
            		", did="+did+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", country="+country+
            		", language="+language;
        }
    }

    /**
     * update_vid is a separate field from vid, so both can be carried in one request.
     */
    public static class RequestUpdateData {
        public String appid;
        public String gameid;
        public String did;
        public String vid;
        public String sessionkey;
        public String platform;
        public String uid;
        public String token;
        public String update_vid;
        public String kakao_sdkver;
        
        public String toString() {
            return	"appid="+appid+
            		", gameid="+gameid+
            		", did="+did+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", platform="+platform+
            		", uid="+uid+
            		", token="+token+
            		", update_vid="+update_vid+
            		", kakao_sdkver="+kakao_sdkver;
        }
    }

    /**
     * Smallest request holder; its toString renders all five fields.
     */
    public static class RequestLogoutData {
        public String appid;
        public String gameid;
        public String did;
        public String vid;
        public String sessionkey;
        
        public String toString() {
            return	"appid="+appid+
            		", gameid="+gameid+
            		", did="+did+
            		", vid="+vid+
            		", sessionkey="+sessionkey;
        }
    }


    /**
     * uid_list stays null unless the caller assigns an array; this class has no toString override.
     */
    public static class RequestGetvidData {
        public String gameid;
        public String did;
        public String vid;
        public String sessionkey;
        public String platform;
        public JSONArray uid_list = null;
    }

    /**
     * Mirror of RequestGetvidData with vid_list in place of uid_list; it also has no toString
     * override.
     */
    public static class RequestGetuidData {
        public String gameid;
        public String did;
        public String vid;
        public String sessionkey;
        public String platform;
        public JSONArray vid_list = null;
    }


    /**
     * errno keeps -1 until parseReceiveData fills it from the required "errno" key; the string
     * fields become "" rather than null when the reply omits them, because optString returns an
     * empty string.
     */
    public static class ResponsePreloginData {
        public int errno = -1;				/* Error number */
        public String error = null;			/* Error message (if exist) */
        public String vid = null;
        public String platform = null;
        public String uid = null;
        
        public String toString() {
            return	"errno="+errno+
            		", error="+error+
            		", vid="+vid+
            		", platform="+platform+
            		", uid="+uid;
        }
    }

    /**
     * The block_* fields are filled only when errno is 2000; otherwise they keep null and -1 from
     * these initializers.
     */
    public static class ResponseLoginData {
        public int errno = -1;
        public String error = null;
        
        public String vid = null;
        public String sessionkey = null;	/* session key */
        public String url = null;
        
        public String block_title = null;	/* block title*/
        public String block_message = null;	/* block message*/
        public String block_button = null;	/* block button*/
        public int block_action = -1;		/* block action*/
        
        public String toString() {
            return	"errno="+errno+
            		", error="+error+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", url="+url+
            		", block_title="+block_title+
            		", block_message="+block_message+
            		", block_button="+block_button+
            		", block_action="+block_action;
        }
    }
    
    /**
     * Same block rule as ResponseLoginData, without the url field.
     */
    public static class ResponseGuestloginData {
        public int errno = -1;
        public String error = null;
        
        public String vid = null;
        public String sessionkey = null;	/* session key */
        
        public String block_title = null;	/* block title*/
        public String block_message = null;	/* block message*/
        public String block_button = null;	/* block button*/
        public int block_action = -1;		/* block action*/
        
        public String toString() {
            return	"errno="+errno+
            		", error="+error+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", block_title="+block_title+
            		", block_message="+block_message+
            		", block_button="+block_button+
            		", block_action="+block_action;
        }
    }
    
    /**
     * Only the status pair is parsed for a logout reply.
     */
    public static class ResponseLogoutData {
        public int errno = -1;
        public String error = null;

        public String toString() {
            return	"errno="+errno+
            		", error="+error;
        }
    }
    
    /**
     * Parsed like ResponseGuestloginData, including the errno 2000 block section.
     */
    public static class ResponseUpdateData {
        public int errno = -1;
        public String error = null;
        
        public String vid = null;
        public String sessionkey = null;	/* session key */
        
        public String block_title = null;	/* block title*/
        public String block_message = null;	/* block message*/
        public String block_button = null;	/* block button*/
        public int block_action = -1;		/* block action*/
        
        public String toString() {
            return	"errno="+errno+
            		", error="+error+
            		", vid="+vid+
            		", sessionkey="+sessionkey+
            		", block_title="+block_title+
            		", block_message="+block_message+
            		", block_button="+block_button+
            		", block_action="+block_action;
        }
    }
    
	/**
	 * vid_list is null after parsing when the reply has no "vid_list" array, because optJSONArray
	 * returns null.
	 */
	public static class ResponseGetvidData {
	    public int errno = -1;				/* Error number */
	    public String error = null;			/* Error message (if exist) */
	    public JSONArray vid_list = null;
	    
	    public String toString() {
	        return	"errno="+errno+
	        		", error="+error+
	        		", vid_list="+vid_list;
	    }
	}
	
	/**
	 * uid_list follows the same null-when-absent rule as ResponseGetvidData.vid_list.
	 */
	public static class ResponseGetuidData {
	    public int errno = -1;				/* Error number */
	    public String error = null;			/* Error message (if exist) */
	    public JSONArray uid_list = null;
	    
		public String toString() {
	        return	"errno="+errno+
	        		", error="+error+
	        		", uid_list="+uid_list;
	    }
	}
    
    /**
     * Synchronized so only one request runs at a time, since all calls share the static timeout
     * properties. Returns the Response instance matching requestCmd, or null on any failure: an
     * empty body, an exhausted or aborted retry loop, a hash mismatch, or a decrypt or parse
     * error. jsonData must be non-null.
     */
    public static synchronized Object processNetworkTask(Context context, RequestNetworkCmd requestCmd, JSONObject jsonData) {
    	LogD("[C2SModuleNetwork][processNetworkTask] requestCmd : "+requestCmd+", jsonData : "+jsonData);
    	
    	String responseStr = null;
    	String recvTimeStamp = null;
    	String recvHash = null;
    	
    	String sendData = jsonData.toString();
    	if (TextUtils.isEmpty(sendData))
    		return null;
		
    	HttpURLConnection connection = null;
        String targetUrl = selectTarget(requestCmd);
        
        // The context has to be set before loadProperties so the stored timeout can be read.
        NetworkTimeoutProperties.setContext(context);
        NetworkTimeoutProperties.loadProperties();
        
        // Uses 5000 ms when no timeout is stored; otherwise the stored string is parsed, and a
        // non-numeric value makes parseInt throw before any request is sent.
        int time = NetworkTimeoutProperties.getProperty("logincenter_rq") == null ? 5000 : Integer.parseInt(NetworkTimeoutProperties.getProperty("logincenter_rq"));
        NetworkTimeChecker retryTimeChecker = new NetworkTimeChecker(3, time);
    	// The loop ends by break on success, by stopRetry plus return on a non-timeout error, or
    	// when the checker stops reporting shouldRetry.
    	while (retryTimeChecker.shouldRetry()) {
        	// Marks the start of this attempt; on success the elapsed time becomes the stored
        	// timeout.
        	long startTime = System.currentTimeMillis();
        	
			try {
	            URL url = new URL(targetUrl);
				connection = (HttpURLConnection) url.openConnection();
				
				// The same per-attempt value bounds both the connect phase and each read.
				int timeout = (int)retryTimeChecker.getTimeToWait();
				LogD("processNetworkTask timeout time : "+timeout);
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				
				// Whole seconds, e.g. 1234567 ms gives "1234". The same string is sent as a header
				// and is the source of the AES key, so the server can rebuild the key from the
				// header.
				String timestamp = String.valueOf(System.currentTimeMillis()/1000);
				// 40 lowercase hex characters over the plaintext JSON, which the server can
				// compare after decrypting.
				String hash = createHash("SHA-1", sendData.getBytes());
				// The first 16 hex characters of the timestamp's SHA-1 give 16 ASCII bytes, which
				// is an AES-128 key.
				String secretKey = createHash("SHA-1", timestamp.getBytes()).substring(0, 16);
				connection.setRequestProperty("Content-Type", "text/html");
				connection.setRequestProperty("Timestamp", timestamp);
				connection.setRequestProperty("Hash", hash);
				
	            byte[] resultBt =  null;
	            try{
	                // If encryption throws, resultBt stays null, so the next line throws and the
	                // generic catch below returns null.
	                resultBt = Base64.encode(encrypt(secretKey, sendData), Base64.CRLF);
	            } catch (Exception e){
	                e.printStackTrace();
	            }
	            String strBase64Data = new String(resultBt);
	            LogD("[C2SModuleNetwork][processNetworkTask] send data : " + strBase64Data);
				
				// For HTTPS connections, each hostname check is delegated to the platform default
				// verifier.
				if (connection instanceof HttpsURLConnection) {
					HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
					// verify the hostname with the default verifier
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					};
					httpsConnection.setHostnameVerifier(hostnameVerifier);
				}
				
				// setDoOutput must be true before getOutputStream is called, or the body cannot be
				// written.
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				
	            OutputStream out = connection.getOutputStream();
	            // The body is the Base64 text as UTF-8 bytes.
	            out.write(strBase64Data.getBytes("UTF-8"));
	            out.close();
				
	            int responseCode = connection.getResponseCode();
	            String responseMessage = connection.getResponseMessage();
	            // HttpURLConnection throws an IOException here for error status codes, which sends
	            // control to the generic catch and a null result.
	            InputStream is = connection.getInputStream();
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            int read = -1;
	            final byte[] bytes = new byte[8096];
	            // Copies the body in chunks until read returns 0 or -1. The Base64 body is ASCII,
	            // so the default-charset conversion below keeps it intact.
	            while ((read = is.read(bytes)) > 0) {
	                baos.write(bytes, 0, read);
	            }
	            responseStr = baos.toString();
	            
	            LogD("[C2SModuleNetwork][processNetworkTask] response code, msg, string : "+responseCode+","+responseMessage+","+responseStr);
				
				// If a header repeats, the loops keep its last value. If Timestamp or Hash is
				// missing, get returns null, the loop throws, and the generic catch returns null.
				Map<String, List<String>> responseMap = connection.getHeaderFields();
				List<String> responseHeadervalue = null;
				responseHeadervalue = responseMap.get("Timestamp");
				for (String timeStamp : responseHeadervalue) {
					recvTimeStamp = timeStamp;
				}
				responseHeadervalue = responseMap.get("Hash");
				for (String resHash : responseHeadervalue) {
					recvHash = resHash;
				}
				
				// The measured round trip is handed to the checker, and whatever the checker then
				// reports is persisted under "logincenter_rq" as the next call's starting timeout.
				long endTime = System.currentTimeMillis();         
				retryTimeChecker.setTimeToWait((int)(endTime - startTime));
				NetworkTimeoutProperties.setProperty("logincenter_rq", String.valueOf(retryTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				retryTimeChecker.stopRetry();
				
				// Leaves the retry loop; the finally block still disconnects this attempt's
				// connection.
				break;
			} catch (SocketTimeoutException e) {
				LogD("processNetworkTask Exception e : "+e.toString());
				try {
					retryTimeChecker.errorOccured();
				} catch (Exception e1) {
					LogD("processNetworkTask Exception e1 : "+e1.toString());
					long endTime = System.currentTimeMillis();
					retryTimeChecker.setTimeToWait((int)(endTime - startTime));
					NetworkTimeoutProperties.setProperty("logincenter_rq", String.valueOf(retryTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					retryTimeChecker.stopRetry();
					return null;
				}
			} catch (Exception e) {
				LogD("processNetworkTask Exception e : "+e.toString());
				retryTimeChecker.stopRetry();
				return null;
			} finally {
				if (connection != null) {
					LogD("[C2SModuleNetwork][processNetworkTask] connection is not null. so try to disconnect.");
					connection.disconnect();
				}
			}
    	}
    	
    	// responseStr is non-null only if an attempt read a body; otherwise control falls through
    	// to return null.
    	if (responseStr != null) {
			try {
		        // The key is rebuilt from the reply's Timestamp header in the same way as the
		        // request key: the first 16 hex characters of its SHA-1.
		        final byte[] result = decrypt(createHash("SHA-1", recvTimeStamp.getBytes()).substring(0, 16),Base64.decode(responseStr, Base64.CRLF));
	            responseStr = new String(result);
	            
	            LogD("[C2SModuleNetwork][processNetworkTask] gateway responseStr (" + requestCmd + ") : " + responseStr);
	            
	            // Integrity check: the SHA-1 hex of the decrypted text must equal the Hash header
	            // exactly, or the method returns null.
	            String recvMsgHash = createHash("SHA-1", responseStr.getBytes());
	            if (recvMsgHash.equals(recvHash)) {
	            	LogD("[C2SModuleNetwork][processNetworkTask] gateway response hash equals true");
	            	return parseReceiveData(requestCmd, responseStr);
	            }
	        } catch (Exception e) {
	        	LogD("[C2SModuleNetwork][processNetworkTask] "+e.toString());
	        }
    	}
    	
    	return null;
    }
    
    protected static String selectTarget(RequestNetworkCmd requestCmd) {
        StringBuffer buf = new StringBuffer();
        buf.append("http" + "://");
        
        if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
    		buf.append("sandbox-logincenter.example");
        } else {
	        if (useStaging) {
	    		buf.append("test-logincenter.example");			// staging
	        } else {
	    		buf.append("logincenter.example");					// live
	        }
        }
        
        String targetUrl = null;
        // Every current enum constant has a case, so targetUrl is non-null for them; a null
        // requestCmd would throw on the switch.
        switch (requestCmd) {
        	case LoginCenter_preLogin:
                targetUrl = buf.append("/api/preLogin").toString();
				break;
        	case LoginCenter_Login:
                targetUrl = buf.append("/api/login").toString();
                break;
        	case LoginCenter_GuestLogin:
                targetUrl = buf.append("/api/guestLogin").toString();
                break;
        	case LoginCenter_Logout:
                targetUrl = buf.append("/api/logout").toString();
                break;
        	case LoginCenter_Update:
                targetUrl = buf.append("/api/update").toString();
                break;
        	case LoginCenter_GetVid:
                targetUrl = buf.append("/api/getVid").toString();
                break;
        	case LoginCenter_GetUid:
                targetUrl = buf.append("/api/getUid").toString();
                break;
        }
        return targetUrl;
    }

    /**
     * Has one branch per command. errno is read with getInt, so a missing or non-numeric errno
     * throws JSONException, while the other fields use opt* getters that tolerate absence. Any
     * JSONException is rethrown to the caller.
     */
    protected static Object parseReceiveData(RequestNetworkCmd requestCmd, String msg) throws JSONException {
    	Object data = null;
    	
        if (requestCmd == RequestNetworkCmd.LoginCenter_preLogin) {
        	data = new ResponsePreloginData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponsePreloginData)data).errno = jObj.getInt("errno");
                ((ResponsePreloginData)data).error = jObj.optString("error");
                ((ResponsePreloginData)data).vid = jObj.optString("vid");
                ((ResponsePreloginData)data).platform = jObj.optString("platform");
                ((ResponsePreloginData)data).uid = jObj.optString("uid");
            } catch (JSONException e) {
            	throw e;
            }
        	
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_Login) {
        	data = new ResponseLoginData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseLoginData)data).errno = jObj.getInt("errno");
                ((ResponseLoginData)data).error = jObj.optString("error");
                ((ResponseLoginData)data).vid = jObj.optString("vid");
                ((ResponseLoginData)data).sessionkey = jObj.optString("sessionkey");
                ((ResponseLoginData)data).url = jObj.optString("url");
                // With errno 2000 the reply must carry a "block" object with a numeric "action".
                // Without the object, optJSONObject returns null and the next line throws, so
                // processNetworkTask returns null.
                if(((ResponseLoginData)data).errno == 2000) {
                	JSONObject jObj_block = jObj.optJSONObject("block");
                    ((ResponseLoginData)data).block_title = jObj_block.optString("title");
                    ((ResponseLoginData)data).block_message = jObj_block.optString("message");
                    ((ResponseLoginData)data).block_button = jObj_block.optString("button");
                    ((ResponseLoginData)data).block_action = jObj_block.getInt("action");
                }
            } catch (JSONException e) {
            	throw e;
            }
        	
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_GuestLogin) {
        	data = new ResponseGuestloginData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseGuestloginData)data).errno = jObj.getInt("errno");
                ((ResponseGuestloginData)data).error = jObj.optString("error");
                ((ResponseGuestloginData)data).vid = jObj.optString("vid");
                ((ResponseGuestloginData)data).sessionkey = jObj.optString("sessionkey");
                // Same errno 2000 block handling as the login branch.
                if(((ResponseGuestloginData)data).errno == 2000) {
                	JSONObject jObj_block = jObj.optJSONObject("block");
                    ((ResponseGuestloginData)data).block_title = jObj_block.optString("title");
                    ((ResponseGuestloginData)data).block_message = jObj_block.optString("message");
                    ((ResponseGuestloginData)data).block_button = jObj_block.optString("button");
                    ((ResponseGuestloginData)data).block_action = jObj_block.getInt("action");
                }
            } catch (JSONException e) {
            	throw e;
            }
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_Logout) {
        	data = new ResponseLogoutData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseLogoutData)data).errno = jObj.getInt("errno");
                ((ResponseLogoutData)data).error = jObj.optString("error");
            } catch (JSONException e) {
            	throw e;
            }
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_Update) {
        	data = new ResponseUpdateData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseUpdateData)data).errno = jObj.getInt("errno");
                ((ResponseUpdateData)data).error = jObj.optString("error");
                ((ResponseUpdateData)data).vid = jObj.optString("vid");
                ((ResponseUpdateData)data).sessionkey = jObj.optString("sessionkey");
                // Same errno 2000 block handling as the login branch.
                if(((ResponseUpdateData)data).errno == 2000) {
                	JSONObject jObj_block = jObj.optJSONObject("block");
                    ((ResponseUpdateData)data).block_title = jObj_block.optString("title");
                    ((ResponseUpdateData)data).block_message = jObj_block.optString("message");
                    ((ResponseUpdateData)data).block_button = jObj_block.optString("button");
                    ((ResponseUpdateData)data).block_action = jObj_block.getInt("action");
                }
            } catch (JSONException e) {
            	throw e;
            }
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_GetVid) {
        	// The list is taken as-is from the reply, with no per-element checks.
        	data = new ResponseGetvidData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseGetvidData)data).errno = jObj.getInt("errno");
                ((ResponseGetvidData)data).error = jObj.optString("error");
                ((ResponseGetvidData)data).vid_list = jObj.optJSONArray("vid_list");
            } catch (JSONException e) {
            	throw e;
            }
        } else if (requestCmd == RequestNetworkCmd.LoginCenter_GetUid) {
        	data = new ResponseGetuidData();
        	try {
                JSONObject jObj = new JSONObject(msg);
                ((ResponseGetuidData)data).errno = jObj.getInt("errno");
                ((ResponseGetuidData)data).error = jObj.optString("error");
                ((ResponseGetuidData)data).uid_list = jObj.optJSONArray("uid_list");
            } catch (JSONException e) {
            	throw e;
            }
        }
        
        // data stays null only when requestCmd matches no branch, such as a null command.
        return data;
    }
    
    /**
     * The key bytes use the default charset; the hex characters passed in are ASCII, so 16
     * characters give a 16-byte AES key.
     */
    protected static SecretKeySpec createSecretKey(String key) {
        return new SecretKeySpec(key.getBytes(), cryptAlgorithm);
    }
    
    /**
     * Returns the digest as lowercase hex, two characters per byte, so SHA-1 gives 40 characters.
     * With an unknown algorithm name, md stays null and the update call throws.
     */
    protected static String createHash(String alg, byte[] value) {
    	MessageDigest md = null;
    	try {
			md = MessageDigest.getInstance(alg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	@SuppressWarnings("null")
    	
		String hash = new String();
    	md.update(value);
    	byte[] mdByte = md.digest();
    	if(mdByte != null) {
        	for(int i=0; i<mdByte.length; i++) {
        		// Negative bytes format as their unsigned value, e.g. (byte)-1 becomes "ff" and 10
        		// becomes "0a".
        		hash += String.format("%02x", mdByte[i]);
        	}
    	}
    	
    	return hash;
    }
    
    /**
     * Encrypts the default-charset bytes of cleartext; PKCS7 pads to the next 16-byte block, e.g.
     * 20 bytes of input yield 32 bytes of ciphertext.
     */
    protected static byte[] encrypt(String key, String cleartext) throws Exception {
        Cipher cipher = Cipher.getInstance(ENC_FORMAT);
        cipher.init(Cipher.ENCRYPT_MODE, createSecretKey(key), spec);
        return cipher.doFinal(cleartext.getBytes());
    }
    
    /**
     * Throws when the input length is not a multiple of 16 or the padding does not verify, for
     * example after decrypting with the wrong key.
     */
    protected static byte[] decrypt(String key, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(ENC_FORMAT);
        cipher.init(Cipher.DECRYPT_MODE, createSecretKey(key), spec);
        return cipher.doFinal(encrypted);
    }
    
	/**
	 * Writes to the debug log under TAG only when isShowLog is true.
	 */
	private static void LogD(String msg) {
		if (isShowLog) {
			Log.d(TAG, msg);
		}
	}
}
