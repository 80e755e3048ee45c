/*
 * Before every test, gives the test a fresh pay backend on its own URL and resets the app's static
 * state: the API base, the user info, the behaviour trigger, the login behaviour and the
 * WeChat-pay flag. Subclasses drive activities under Robolectric and use waitFor to pump the main
 * looper while network results are posted to it. They use login to fetch a user's data the way the
 * app does, and pageStatus or assertAccepted to see whether the backend accepts a URL a screen
 * loaded.
 */
package com.jx.jzmetronome.module_pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.common.config.BeHaviorConfig;
import com.jx.jzmetronome.common.config.LoginConfig;
import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;
import com.jx.jzmetronome.common.retrofit.IStatusCallback;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;
import com.jx.jzmetronome.stubs.backend.PayBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test, points the app at it and starts logged out. */
public abstract class BackendTestBase {
    protected PayBackend backend;

    @Before
    public void startBackend() throws Exception {
        // The backend is built with the same key constant the app uses, and urlBase is switched to
        // it, so every request the app makes in this test reaches this server.
        backend = new PayBackend(APPInfo.AppID.PBE_KEY);
        APPInfo.AppID.urlBase = backend.url();
        // These values are static and live on between tests in the same process, so they are reset
        // here; otherwise one test's login, trigger or pay flag would leak into the next.
        BeanUserInfo.getInstance().setUserInfo(new JSONObject());
        BeHaviorConfig.setTrigger(null);
        LoginConfig.setILoginBehavior(null);
        AppAllSingConfig.isStartWXPay = false;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds with a 10 ms sleep in each, about five seconds plus looper
        // work. Idling before each check runs the callbacks already posted, so a result that is
        // waiting is seen on the first pass.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Logs the backend's user in, as the login screen does. */
    protected void login(String u_id) throws InterruptedException {
        // A one-element array lets the anonymous callback set a flag the enclosing method can
        // read, because captured locals must be effectively final.
        boolean[] done = new boolean[1];
        RetrofitOkHttp.getUserData(UtilsUrlParam.getGetUserDataParam(u_id), new IStatusCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void error(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // Pumps the main looper until the success callback has set the flag.
        waitFor(() -> done[0]);
    }

    protected static String loadedUrl(WebView webView) {
        // Returns what the shadow recorded from the last loadUrl, which is null until a page has
        // been loaded.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The HTTP status the backend answers the page at this URL with. */
    protected static int pageStatus(String url) throws Exception {
        // getResponseCode sends the GET and returns 4xx and 5xx statuses as numbers instead of
        // throwing, so a refused page shows up as its code.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    protected static void assertAccepted(String url) throws Exception {
        // The URL is used as the failure message, so a failed check names the page that was
        // refused.
        assertTrue(url, pageStatus(url) == 200);
    }
}
