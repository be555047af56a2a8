/*
 * Collects device details (carrier, IMEI, MAC address, screen size and model) once in init and
 * caches them for package-level getters. The same init stores the context that the location,
 * network and address queries use later, so init must run first; NKBaseSDK.init does this with the
 * game activity. The local address lookups walk the network interfaces. getOuterWebIp4 asks a
 * remote service for the public address.
 */
package com.miririx;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * 设备信息采集.
 */

public class NKDeviceUtil {

    //单例实例
    private static NKDeviceUtil mInstance = null;

    //应用上下文
    private Context mCtx;

    //设备运营商信息
    private String carrier;

    //设备IMEI号
    private String imei;

    //设备MAC地址
    private String macAddress;

    //屏幕分辨率
    private String resolution;

    //设备型号
    private String deviceModel;

    /**
     * Cached values are null until init runs; carrier and IMEI also stay null when no telephony
     * service is returned.
     */
    String getCarrier() {
        return carrier;
    }

    String getImei() {
        return imei;
    }

    String getMacAddress() {
        return macAddress;
    }

    String getResolution() {
        return resolution;
    }

    String getDeviceModel() {
        return deviceModel;
    }

    static NKDeviceUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NKDeviceUtil();
        }
        return mInstance;
    }

    void init(Context ctx) {
        mCtx = ctx;
        // 运营商
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            carrier = tm.getNetworkOperatorName();
            // A null device ID is stored as "".
            imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();
        }
        // MAC号
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // A null MAC is stored as "".
        macAddress = wifi.getConnectionInfo().getMacAddress() == null ? "" : wifi.getConnectionInfo().getMacAddress();
        // 分辨率
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            // Height comes before width, so a 1080-wide, 1920-tall display gives "1920*1080"; any
            // failure here gives "unknown".
            resolution = String.valueOf(dm.heightPixels) + "*" + String.valueOf(dm.widthPixels);
        } catch (Exception e) {
            resolution = "unknown";
        }
        // get device name
        deviceModel = Build.MODEL;
    }

    Location getLocation() {
        Location location = null;
        try {
            LocationManager lm = (LocationManager)
                    mCtx.getSystemService(Context.LOCATION_SERVICE);
            // The GPS last-known fix is tried first, then the network provider's; the result is
            // null when neither has one or the lookup throws.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                return location;
            } else {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) return null;
                return location;
            }
        } catch (Exception e) {
            // Errors such as a missing location permission end here and give null.
            e.printStackTrace();
        }
        return null;
    }

    boolean isNetAvailable() {

        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            NetworkInfo.State state = info.getState();
            // Only the CONNECTED state counts; CONNECTING or a null active network gives false.
            if (state == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    String getIPv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in interface enumeration order,
                    // or null when none exists or the enumeration fails.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    String getIPv6() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Same walk for IPv6; a link-local address may carry a scope suffix such as
                    // "%wlan0", and the fallback here is "" rather than null.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet6Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    String getOuterWebIp4() {
        String webIp;
        try {
            URL url = new URL("https://platform.example:28080/api");
            // Blocking network read, so on Android it must run off the main thread.
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }
            br.close();
            JSONObject json = new JSONObject(sb.toString());
            // The text of the "result" value is parsed again as JSON, and its "ip" field is
            // returned.
            JSONObject json2 = new JSONObject(json.getString("result"));
            webIp = json2.getString("ip");//过滤出ip地址
            NKLog.MiriRix.d("ip : " + webIp);
        } catch (Exception e) {
            e.printStackTrace();
            webIp = "0.0.0.0";
        }
        return webIp;
    }
}
