/*
 * Stand-in for the iapppay SDK's order helper (com.iapppay.*): builds the order (transdata) and
 * signs it with the given RSA private key; checkPayResult verifies a signed pay result with the
 * given public key. Signed data travels as "transdata=...&sign=...&signtype=RSA".
 */
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class IAppPayOrderUtils {

    private static final String ALGORITHM = "SHA256withRSA";
    private final JSONObject order = new JSONObject();

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setWaresid(int waresid) {
        put("waresid", waresid);
    }

    public void setPrice(float price) {
        put("price", price);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    public void setWaresname(String waresname) {
        put("waresname", waresname);
    }

    public void setCpprivateinfo(String cpprivateinfo) {
        put("cpprivateinfo", cpprivateinfo);
    }

    public void setNotifyurl(String notifyurl) {
        put("notifyurl", notifyurl);
    }

    /** The signed order, or null when the key cannot sign. */
    public String getTransdata(String privateKey) {
        try {
            return pack(order.toString(), privateKey);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean checkPayResult(String signvalue, String publicKey) {
        try {
            String[] parts = unpack(signvalue);
            Signature verifier = Signature.getInstance(ALGORITHM);
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(parts[0].getBytes("UTF-8"));
            return verifier.verify(Base64.decode(parts[1], Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    static String pack(String data, String privateKey) throws Exception {
        Signature signer = Signature.getInstance(ALGORITHM);
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        signer.update(data.getBytes("UTF-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        return "transdata=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8")
                + "&signtype=RSA";
    }

    /** {data, sign} of a packed string. */
    static String[] unpack(String packed) throws Exception {
        String[] parts = new String[2];
        for (String field : packed.split("&")) {
            int eq = field.indexOf('=');
            String value = URLDecoder.decode(field.substring(eq + 1), "UTF-8");
            if (field.startsWith("transdata=")) {
                parts[0] = value;
            } else if (field.startsWith("sign=")) {
                parts[1] = value;
            }
        }
        if (parts[0] == null || parts[1] == null) {
            throw new IllegalArgumentException("not signed data");
        }
        return parts;
    }

    private void put(String key, Object value) {
        try {
            order.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
