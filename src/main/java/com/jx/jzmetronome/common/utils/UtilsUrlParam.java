/*
 * Builds the form bodies for backend requests. Each starts from baseParams, which holds a random
 * nonce, the package name and the version; request fields are added, signed adds the signature,
 * and mapToString encodes the result. A TreeMap holds the parameters, so the signed string and the
 * body both list keys alphabetically.
 */
package com.jx.jzmetronome.common.utils;

import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanServerInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;
import com.jx.jzmetronome.common.data.ProServiceInfo;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signed request parameters. A signature is the upper-case MD5 of "k1=v1&k2=v2&...&key=PBE_KEY" over
 * the parameters in the map's order, a missing value counting as empty.
 */
public class UtilsUrlParam {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 62 letters and digits, so the 32-character
            // nonce from baseParams has 62^32 possible values.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The parameters as a query string, values URL-encoded. */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value goes out as empty, as mapToMD5UsePbeKey counts it. A u_id of null
            // before login is sent and signed as "u_id=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Only values are encoded, not keys: "a b&c" is sent as "a+b%26c", but the
                // signature is taken over the raw value.
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    public static String mapToMD5UsePbeKey(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Every pair ends in '&', so the key part follows directly: {a=1, b=2} signs
            // "a=1&b=2&key=" followed by PBE_KEY.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        sb.append("key=").append(APPInfo.AppID.PBE_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                // Formatter treats a negative byte as unsigned for %X, so -1 gives "FF"; the 16
                // digest bytes give 32 upper-case hex digits.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed order parameters for the package the page sent, paid with pt_id. */
    public static String makeOrderParams(JSONObject sendJSON, String pt_id) {
        return signed(orderParams(sendJSON, pt_id));
    }

    /** As makeOrderParams, with is_auto (automatic renewal) as well. */
    public static String makeHaveIsAutoOrderParams(JSONObject sendJSON, String pt_id, String is_auto) {
        TreeMap<String, String> params = orderParams(sendJSON, pt_id);
        params.put("is_auto", is_auto);
        return signed(params);
    }

    public static String getGetUserDataParam(String u_id) {
        TreeMap<String, String> params = baseParams();
        params.put("u_id", u_id);
        return signed(params);
    }

    /** The signed parameters of the anti-uninstall channel check. */
    public static String getUninstallPayParam() {
        return signed(baseParams());
    }

    private static TreeMap<String, String> orderParams(JSONObject sendJSON, String pt_id) {
        TreeMap<String, String> params = baseParams();
        BeanUserInfo userInfo = BeanUserInfo.getInstance();
        params.put("u_id", userInfo.getU_id());
        params.put("m_id", userInfo.getM_id());
        params.put("pt_id", pt_id);
        params.put("p_id", sendJSON.optString("p_id"));
        params.put("price", sendJSON.optString("price"));
        // An empty or absent coupon_id is left out entirely, so it is neither sent nor signed.
        if (!sendJSON.optString("coupon_id").isEmpty()) {
            params.put("coupon_id", sendJSON.optString("coupon_id"));
        }
        return params;
    }

    private static TreeMap<String, String> baseParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nonce_str", getRandomString(32));
        // Both values are null if PayApplication did not set them; they are then sent and signed
        // as empty.
        params.put("package_name", ProServiceInfo.getInstance().getPack_name());
        params.put("version_information", BeanServerInfo.getInstance().getVersion_information());
        return params;
    }

    private static String signed(TreeMap<String, String> params) {
        // sign is added after the hash is taken, so it is not part of what it signs; in the body,
        // the TreeMap puts it among the other keys in alphabetical order.
        params.put("sign", mapToMD5UsePbeKey(params));
        return mapToString(params);
    }
}
