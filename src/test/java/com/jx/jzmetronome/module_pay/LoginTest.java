/*
 * Checks that a sign-in asked for from inside either pay screen's web page goes through the login
 * activity and then reloads the page with the new user's ids. It also checks that a user flagged
 * forever VIP on the backend gets a toast and the VIP screen closes, and that the account-abnormal
 * path finishes the screen and, after login, reopens it with its original extras. Each test calls
 * the screen's JavaScript bridge object directly, then signInFrom completes the login screen that
 * the activity started. The last test checks that an unknown router path starts nothing and logs
 * the path.
 */
package com.jx.jzmetronome.module_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.example.router.core.Router;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;
import com.jx.jzmetronome.module_pay.salepay.ActivitySalePay;
import com.jx.jzmetronome.stubs.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Job 5: logging in from the page on both screens, and the account-abnormal path. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

    /** Signs in on the login screen the activity opened. */
    private static void signInFrom(Activity from, String u_id) throws InterruptedException {
        // Takes the intent the activity queued and checks its target first, so a wrong navigation
        // fails here and not during login.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from that intent hands the login screen the same extras the pay
        // screen passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(android.R.id.text1)).setText(u_id);
        login.findViewById(android.R.id.button1).performClick();
        // Clicking submit starts a network login, and the screen finishing is the only signal the
        // test waits on.
        waitFor(login::isFinishing);
    }

    private static PayVIPActivity.NewAndroidToJs bridge(PayVIPActivity vip) {
        // The page-facing object is registered on the web view under the name pay; casting it lets
        // the test call the same methods the page script would.
        return (PayVIPActivity.NewAndroidToJs) shadowOf(vip.<WebView>findViewById(R.id.pay_web)).getJavascriptInterface("pay");
    }

    @Test
    public void vipCentreLogsInFromPayAndReloads() throws Exception {
        backend.addUser("u2", "m2", false);
        PayVIPActivity vip = Robolectric.buildActivity(PayVIPActivity.class).setup().get();
        // The test expects a pay call made while logged out to lead to the login screen, and the
        // product id p1 to carry over into the reloaded page URL.
        bridge(vip).dubPay("{\"p_id\":\"p1\",\"price\":\"30\",\"p_package\":\"月卡\"}");
        signInFrom(vip, "u2");

        String url = loadedUrl(vip.findViewById(R.id.pay_web));
        // Each value is matched between ampersands, so m2 cannot match a longer value such as m20.
        assertTrue(url, url.contains("&m_id=m2&") && url.contains("&p_id=p1&") && url.contains("&u_id=u2&"));
        // A 200 answer shows the backend accepts the URL rebuilt with the new ids.
        assertAccepted(url);
    }

    @Test
    public void salePageLogsInAndReloads() throws Exception {
        backend.addUser("u3", "m3", false);
        // With the uninstall channel open, the sale page loads its web page instead of finishing,
        // which the bridge call below needs.
        backend.setUninstallChannelOpen(true);
        ActivitySalePay sale = Robolectric.buildActivity(ActivitySalePay.class).setup().get();
        WebView web = sale.findViewById(R.id.web_sale_pay);
        // The first page load waits on a backend request, so the test pumps the looper until a URL
        // is set.
        waitFor(() -> loadedUrl(web) != null);
        ((ActivitySalePay.NewAndroidToJs) shadowOf(web).getJavascriptInterface("salepay")).dubLogin();
        signInFrom(sale, "u3");

        assertTrue(loadedUrl(web), loadedUrl(web).contains("&m_id=m3&") && loadedUrl(web).contains("&u_id=u3&"));
        assertAccepted(loadedUrl(web));
    }

    @Test
    public void foreverVipIsToldAndScreenCloses() throws Exception {
        backend.addUser("f2", "m-f2", true);
        PayVIPActivity vip = Robolectric.buildActivity(PayVIPActivity.class).setup().get();
        // dubLogin asks for sign-in without any order.
        bridge(vip).dubLogin();
        signInFrom(vip, "f2");

        assertEquals("账号类型已是永久会员，无需再购买", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
    }

    @Test
    public void accountAbnormalPathReturnsToVipCentreAfterLogin() throws Exception {
        backend.addUser("u4", "m4", false);
        Intent intent = new Intent().putExtra("jumpActivity", "com.example.Next")
                .putExtra("function_type", "tuner").putExtra("payment_entry", "banner");
        PayVIPActivity vip = Robolectric.buildActivity(PayVIPActivity.class, intent).setup().get();
        // handleErrorStatus is private, so reflection calls it directly with false, the argument
        // this path uses.
        Method handleErrorStatus = PayVIPActivity.class.getDeclaredMethod("handleErrorStatus", boolean.class);
        handleErrorStatus.setAccessible(true);
        handleErrorStatus.invoke(vip, false);
        assertEquals("账号状态异常，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
        signInFrom(vip, "u4");

        // The original activity has already finished, so the test reads the next started activity
        // from the application's shadow.
        Intent back = shadowOf(vip.getApplication()).getNextStartedActivity();
        assertEquals(PayVIPActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("com.example.Next", back.getStringExtra("jumpActivity"));
        assertEquals("tuner", back.getStringExtra("function_type"));
        assertEquals("banner", back.getStringExtra("payment_entry"));
    }

    @Test
    public void unknownRouteOpensNothing() {
        PayVIPActivity vip = Robolectric.buildActivity(PayVIPActivity.class).setup().get();
        // The test expects this path to match no registered screen.
        Router.request("/nowhere/Screen").build().navigation(vip);
        assertNull(shadowOf(vip).getNextStartedActivity());
        // The test expects the first Router log entry to contain the unmatched path.
        assertTrue(ShadowLog.getLogsForTag("Router").get(0).msg.contains("/nowhere/Screen"));
    }
}
