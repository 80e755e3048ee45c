/*
 * Opens both pay screens once under Robolectric against a fresh test backend, then prints each
 * loaded URL with the status the backend gives it. It does not extend BackendTestBase, so it sets
 * urlBase itself and stops the backend at the end, and no static state is reset before the screens
 * open.
 */
package com.jx.jzmetronome.module_pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;
import com.jx.jzmetronome.module_pay.salepay.ActivitySalePay;
import com.jx.jzmetronome.stubs.backend.PayBackend;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: Robolectric as the Android host opens the VIP centre and the sale page
 * against the backend stand-in and prints the URL each screen loaded.
 * Run: mvn -B test -Dtest=PayScreensExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayScreensExample {
    @Test
    public void openBothScreens() throws Exception {
        PayBackend backend = new PayBackend(APPInfo.AppID.PBE_KEY);
        APPInfo.AppID.urlBase = backend.url();
        // Opening the uninstall channel keeps the sale page from finishing before it loads a URL.
        backend.setUninstallChannelOpen(true);

        PayVIPActivity vip = Robolectric.buildActivity(PayVIPActivity.class).setup().get();
        print("VIP centre", shadowOf((WebView) vip.findViewById(R.id.pay_web)).getLastLoadedUrl());

        ActivitySalePay sale = Robolectric.buildActivity(ActivitySalePay.class).setup().get();
        WebView saleWeb = sale.findViewById(R.id.web_sale_pay);
        // The sale page loads after a background request, so the loop sleeps and pumps the main
        // looper for up to 500 rounds; if no URL arrives, print gets null and new URL throws.
        for (int i = 0; i < 500 && shadowOf(saleWeb).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("Sale page", shadowOf(saleWeb).getLastLoadedUrl());
        backend.stop();
    }

    private static void print(String screen, String url) throws Exception {
        // getResponseCode sends the GET and returns the status even for error codes.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        System.out.println(screen + " loaded " + url + "\n  the backend answers it with HTTP " + page.getResponseCode());
        page.disconnect();
    }
}
