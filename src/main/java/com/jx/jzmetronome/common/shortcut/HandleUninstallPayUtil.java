package com.jx.jzmetronome.common.shortcut;

import android.content.Context;
import android.util.Log;

import com.jx.jzmetronome.common.data.BeanServerInfo;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;

import java.util.TreeMap;

/**
 * The anti-uninstall pay channel.
 */
public class HandleUninstallPayUtil {
    private static final String TAG = "HandleUninstallPayUtil";

    /** Asks the backend whether the channel is open now; blocks, so call it off the main thread. */
    public static boolean checkUninstallAPI(Context context) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("nonce_str", UtilsUrlParam.getRandomString(32));
        params.put("package_name", context.getPackageName());
        params.put("version_information", BeanServerInfo.getInstance().getVersion_information());
        params.put("sign", UtilsUrlParam.mapToMD5UsePbeKey(params));
        try {
            return RetrofitOkHttp.postForResult("Index/WapAppUser/AppUninstallPay",
                    UtilsUrlParam.mapToString(params)).getBoolean("open");
        } catch (Exception e) {
            Log.w(TAG, "channel check failed", e);
            return false;
        }
    }
}
