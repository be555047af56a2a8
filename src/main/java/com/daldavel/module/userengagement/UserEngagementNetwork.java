/*
 * Sends a POST body to a URL chosen from the given type and server type, and returns the response
 * body as a string, or null. A timeout stored under "ue_rq" (5000 ms when absent) seeds a
 * NetworkTimeChecker, which controls the retry loop and supplies each attempt's timeouts. After a
 * success, or after errorOccured throws on a timeout, the elapsed time goes back to the checker
 * and its new wait is stored under "ue_rq" for later calls. Any other failure ends the loop at
 * once with null.
 */
package com.daldavel.module.userengagement;

import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UserEngagementNetwork {
	
	public static enum UserEngagementServerType {
		Live,
		Staging,
		Sandbox
	}

	private UserEngagementNetwork() {}
		
	/**
	 * Created eagerly; the private constructor leaves this as the only instance.
	 */
	private static UserEngagementNetwork instance = new UserEngagementNetwork();
	
	public static UserEngagementNetwork getInstance() {
		return instance;
	}
	
	/**
	 * Always yields a String or null, despite the Object return type.
	 */
	public Object processNetwork(String data, UserEngagementNetworkType type, UserEngagementServerType serverType) 
	{
		URL url = null;
		String rtmsg = null;
		
		try {
			// Must run before getServerURL, which builds the URL for the server type just set.
			type.setServerType(serverType);			
			String postUrl = type.getServerURL();			
			// If the URL is malformed, url stays null, so openConnection throws on the first
			// attempt, the generic catch stops retrying, and null is returned.
			url = new URL(postUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection urlConnection = null;

		NetworkTimeoutProperties.loadProperties();
		int time;
		
		if (NetworkTimeoutProperties.getProperty("ue_rq") == null)
			time = 5000;
		else 
			time = Integer.parseInt(NetworkTimeoutProperties.getProperty("ue_rq"));

		NetworkTimeChecker retryTimeChecker = new NetworkTimeChecker(3, time);
		
		while(retryTimeChecker.shouldRetry()) {

			long startTime = System.currentTimeMillis();

			try {
				urlConnection = (HttpURLConnection)url.openConnection();
				if (urlConnection instanceof HttpsURLConnection ) { //HTTPS Connection
					HttpsURLConnection httpsConnection = (HttpsURLConnection)urlConnection;				
					httpsConnection.setHostnameVerifier(new HostnameVerifier() {
						public boolean verify(String hostname, SSLSession session) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					});				
				}

				urlConnection.setRequestMethod("POST");
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput( true );

				// Read on each attempt, so a wait changed by the checker between attempts applies
				// to the next connection.
				int timeToWait = (int)retryTimeChecker.getTimeToWait();
				urlConnection.setConnectTimeout(timeToWait); // Consider TimeToWait
				urlConnection.setReadTimeout(timeToWait);

				OutputStream out = urlConnection.getOutputStream();
				out.write(data.getBytes());
				out.close();
	
				// Sends the request and reads the status; the values are discarded. getInputStream
				// then throws for error statuses, and the generic catch turns that into null.
				urlConnection.getResponseCode();
				urlConnection.getResponseMessage();
				InputStream is = urlConnection.getInputStream();
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();				
				int nNumOfReadBytes = 0;
				byte[] readBytes = new byte[8096]; // for the byte array

				// read returns -1 at end of stream, which ends the copy.
				while((nNumOfReadBytes = is.read(readBytes)) > 0) {
					byteArrayOutputStream.write(readBytes, 0 , nNumOfReadBytes);
				}
				// Decodes with the platform default charset, as getBytes encoded the request.
				rtmsg = byteArrayOutputStream.toString();
				long elapsed = System.currentTimeMillis() - startTime;
				// For example, a reply after 1200 ms passes 1200 to the checker, and whatever wait
				// it then reports is saved.
				retryTimeChecker.setTimeToWait((int)elapsed);
				NetworkTimeoutProperties.setProperty("ue_rq",String.valueOf(retryTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				retryTimeChecker.stopRetry();

			} catch (SocketTimeoutException e0) {
				e0.printStackTrace();

				try {
					// If this returns normally, rtmsg stays null and the loop asks shouldRetry
					// whether to try again.
					retryTimeChecker.errorOccured();
				} catch (Exception e1) {
					System.out.println(UserEngagementNetwork.class.getSimpleName() + " processNetwork Exception e1 " + e1.toString());
					long timeout = System.currentTimeMillis() - startTime;
					retryTimeChecker.setTimeToWait((int)timeout);
					NetworkTimeoutProperties.setProperty("ue_rq",String.valueOf(retryTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					retryTimeChecker.stopRetry();

					rtmsg = null;
				}

			} catch (Exception e) {
				retryTimeChecker.stopRetry();
				e.printStackTrace();
				rtmsg = null;
			} finally {
				// Runs after every attempt, whether it succeeded or failed.
				if (urlConnection != null) urlConnection.disconnect();
			}

		}

		// Null when no attempt read a response.
		return rtmsg;

	}

}
