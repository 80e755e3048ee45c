/*
 * Opens the VIP centre and the sale page under Robolectric against the test backend and checks the
 * URL each one loads: its path, its query parameters in alphabetical order, and that the backend
 * accepts it while a changed parameter is refused. It also checks the entry counters sent as
 * isTwice, the behaviour log sent when a trigger is set, and the sale page's redirect to the VIP
 * centre when the uninstall channel is closed. Finally it checks how each screen's WebViewClient
 * handles link clicks, page start and finish, and load errors; assertLoadingAndErrors holds the
 * checks the two screens share.
 */
package com.jx.jzmetronome.module_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.common.config.BeHaviorConfig;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;
import com.jx.jzmetronome.module_pay.salepay.ActivitySalePay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 3: both screens open, load their signed pages, handle links and errors. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreensTest extends BackendTestBase {

    private PayVIPActivity openVip(Intent intent) {
        return Robolectric.buildActivity(PayVIPActivity.class, intent).setup().get();
    }

    private ActivityController<ActivitySalePay> openSalePay() throws InterruptedException {
        // setup drives the activity through create, start and resume.
        ActivityController<ActivitySalePay> controller = Robolectric.buildActivity(ActivitySalePay.class).setup();
        WebView web = controller.get().findViewById(R.id.web_sale_pay);
        // The sale page either loads a URL or finishes after its backend check, so waiting on
        // either outcome keeps the closed-channel case from timing out.
        waitFor(() -> loadedUrl(web) != null || controller.get().isFinishing());
        return controller;
    }

    @Test
    public void vipCentreOpensWithSignedPageAndPageViewLog() throws Exception {
        // Setting a trigger is what makes the screen send a behaviour log; the next test expects
        // no log without one.
        BeHaviorConfig.setTrigger(new JSONObject().put("event", "page_view").put("page", "vip"));
        Intent intent = new Intent().putExtra("function_type", "tuner").putExtra("payment_entry", "popup");
        ActivityController<PayVIPActivity> controller = Robolectric.buildActivity(PayVIPActivity.class, intent).setup();
        PayVIPActivity vip = controller.get();

        assertEquals("会员中心", ((android.widget.TextView) vip.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.iv_common_title_kefu).getVisibility());
        String url = loadedUrl(vip.findViewById(R.id.pay_web));
        assertTrue(url, url.startsWith(backend.url() + "/Pay/AppNewPay?"));
        // m_id and u_id are empty because no user is logged in, and isTwice carries the counter
        // value read after the screen opened.
        assertTrue(url, url.contains("function_module=tuner&isTwice=" + AppAllSingConfig.intoVipPayTimes + "&m_id=&nonce_str="));
        assertTrue(url, url.contains("&package_name=com.jx.jzmetronome.module_pay&sign="));
        assertTrue(url, url.contains("&trigger_position=popup&u_id=&version_information=1.0"));
        assertAccepted(url);
        // Changing one parameter without signing again makes the backend answer 403, which shows
        // the signature covers trigger_position.
        assertEquals(403, pageStatus(url.replace("trigger_position=popup", "trigger_position=other")));
        // The log is sent off the main thread, so the test polls until the backend has it.
        waitFor(() -> backend.behaviorLogs().size() == 1);
        assertEquals("vip", backend.behaviorLogs().get(0).getString("page"));

        vip.findViewById(R.id.iv_common_title_back).performClick();
        assertTrue(vip.isFinishing());
        WebView web = vip.findViewById(R.id.pay_web);
        // The test expects destroy to detach the web view from its parent.
        controller.destroy();
        assertNull(web.getParent());
    }

    @Test
    public void vipCentreCountsEntriesAndSendsNoLogWithoutTrigger() throws Exception {
        // The counter is static and other tests change it, so the test reads it before opening and
        // expects it to be one higher.
        int before = AppAllSingConfig.intoVipPayTimes;
        String url = loadedUrl(openVip(new Intent()).findViewById(R.id.pay_web));
        // With no extras, function_module is the literal text null and trigger_position falls back
        // to Personal.
        assertTrue(url, url.contains("function_module=null&isTwice=" + (before + 1) + "&"));
        assertTrue(url, url.contains("&trigger_position=Personal&"));
        // A fixed 200 ms pause gives any log request time to arrive before the test asserts there
        // was none.
        Thread.sleep(200);
        assertTrue(backend.behaviorLogs().isEmpty());
    }

    @Test
    public void salePageWithChannelOpenLoadsSignedPage() throws Exception {
        backend.setUninstallChannelOpen(true);
        int before = AppAllSingConfig.openUninstallTimes;
        ActivitySalePay sale = openSalePay().get();

        String url = loadedUrl(sale.findViewById(R.id.web_sale_pay));
        // The sale URL is built from its own counter, openUninstallTimes, and a fixed p_id of
        // 14666.
        assertTrue(url, url.startsWith(backend.url() + "/Pay/UninstallAppPayV1?isTwice=" + (before + 1) + "&m_id=&"));
        assertTrue(url, url.contains("&p_id=14666&package_name=com.jx.jzmetronome.module_pay&sign="));
        assertAccepted(url);
        assertFalse(sale.isFinishing());
        sale.findViewById(R.id.iv_sale_pay_web_back).performClick();
        assertTrue(sale.isFinishing());
    }

    @Test
    public void salePageWithChannelClosedSendsNonForeverVipToVipCentre() throws Exception {
        ActivitySalePay sale = openSalePay().get();
        // The channel is closed by default, so for a user who is not forever VIP the screen
        // finishes without loading a page and opens the VIP centre with payment_entry set to
        // popup.
        assertTrue(sale.isFinishing());
        assertNull(loadedUrl(sale.findViewById(R.id.web_sale_pay)));
        Intent next = shadowOf(sale).getNextStartedActivity();
        assertEquals(PayVIPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("popup", next.getStringExtra("payment_entry"));

        // After logging in as a forever VIP, the same closed channel finishes the screen without
        // opening anything.
        backend.addUser("f1", "m-f1", true);
        login("f1");
        sale = openSalePay().get();
        assertTrue(sale.isFinishing());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void vipCentreLinksAndErrors() {
        PayVIPActivity vip = openVip(new Intent());
        WebView web = vip.findViewById(R.id.pay_web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // On the VIP centre, an agreement link under the backend host and a link to another host
        // both open as ACTION_VIEW intents and return true; another backend path returns false and
        // loads in the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, backend.url() + "/generalAgreement/privacy"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(vip).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/help"));
        assertEquals("https://example.org/help", shadowOf(vip).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, backend.url() + "/Pay/Other"));
        assertNull(shadowOf(vip).getNextStartedActivity());

        assertLoadingAndErrors(client, web, vip.findViewById(R.id.pay_loading), vip.findViewById(R.id.pay_no_net));
    }

    @Test
    public void salePageLinksAndErrors() throws Exception {
        backend.setUninstallChannelOpen(true);
        ActivitySalePay sale = openSalePay().get();
        WebView web = sale.findViewById(R.id.web_sale_pay);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // On the sale page, only the generalAgreement link leaves the web view; another outside
        // link returns false.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/generalAgreement"));
        assertEquals("https://example.org/generalAgreement", shadowOf(sale).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/help"));

        assertLoadingAndErrors(client, web, sale.findViewById(R.id.rl_sale_pay_loading),
                sale.findViewById(R.id.rl_sale_pay_no_internet));
    }

    /**
     * The loading overlay follows page start and finish. An error other than a host-lookup failure
     * leaves the page shown, while a host-lookup error hides the web view, shows the no-network
     * view and loads about:blank.
     */
    private static void assertLoadingAndErrors(WebViewClient client, WebView web, View loading, View noNet) {
        client.onPageStarted(web, "x", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(web, "x");
        assertEquals(View.GONE, loading.getVisibility());

        // ERROR_BAD_URL does not count as a network failure here, so neither view changes.
        client.onReceivedError(web, WebViewClient.ERROR_BAD_URL, "bad", "x");
        assertEquals(View.GONE, noNet.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "x");
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("about:blank", loadedUrl(web));
    }
}
