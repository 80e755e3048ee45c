package com.jx.jzmetronome.common.shortcut;

import android.content.Context;
import android.util.Log;

import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;

/**
 * The anti-uninstall pay channel.
 */
public class HandleUninstallPayUtil {
    private static final String TAG = "HandleUninstallPayUtil";

    /** Asks the backend whether the channel is open now; blocks, so call it off the main thread. */
    public static boolean checkUninstallAPI(Context context) {
        try {
            return RetrofitOkHttp.postForResult("Index/WapAppUser/AppUninstallPay",
                    UtilsUrlParam.getUninstallPayParam()).getBoolean("open");
        } catch (Exception e) {
            Log.w(TAG, "channel check failed", e);
            return false;
        }
    }
}
