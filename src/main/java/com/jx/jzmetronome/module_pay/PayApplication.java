/*
 * Sets process-wide values at app start, before any request: the package name, the version name
 * and the backend base URL.
 */
package com.jx.jzmetronome.module_pay;

import android.app.Application;
import android.content.pm.PackageManager;

import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanServerInfo;
import com.jx.jzmetronome.common.data.ProServiceInfo;

/**
 * The app's start: fills what the pay URLs and backend requests carry.
 */
public class PayApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProServiceInfo.getInstance().setPack_name(getPackageName());
        try {
            BeanServerInfo.getInstance().setVersion_information(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, version_information stays null and signed parameters carry it
            // as empty.
            e.printStackTrace();
        }
        // The pay.urlBase system property wins when it is set; otherwise the string resource gives
        // the base.
        APPInfo.AppID.urlBase = System.getProperty("pay.urlBase", getString(R.string.pay_url_base));
    }
}
