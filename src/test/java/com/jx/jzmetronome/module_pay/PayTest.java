/*
 * Drives payment from the page on both screens. A test logs a user in, opens the screen, sets what
 * the payment-app double answers next and calls dubPay on the bridge. It then waits for the result
 * toast, the finished activity and the order record on the backend. Orders are named O1, O2 and so
 * on per backend in creation order, and the assertions rely on that. Other tests cover cancelled
 * or unanswered payments, a pay-success notify or user refresh that fails because urlBase points
 * at another server mid-flow, calls made off the main thread, and coming back from WeChat while
 * the wait dialog shows.
 */
package com.jx.jzmetronome.module_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;
import com.jx.jzmetronome.module_pay.salepay.ActivitySalePay;
import com.jx.jzmetronome.stubs.backend.PayBackend;
import com.jx.jzmetronome.stubs.payapps.PayAppStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

/** Jobs 4 and 6: paying from the page on both screens. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends BackendTestBase {

    /**
     * Builds the JSON the page passes to dubPay; these tests pair pt_id 51 with WECHAT answers and
     * 53 with ALIPAY answers.
     */
    private static String order(String pt_id) {
        return "{\"p_id\":\"p1\",\"price\":\"30\",\"p_package\":\"月卡\",\"pt_id\":\"" + pt_id + "\"}";
    }

    private ActivityController<PayVIPActivity> openVip(Intent intent) throws Exception {
        // Logs u1 in before building the activity, so the screen opens with that user's ids.
        backend.addUser("u1", "m1", false);
        login("u1");
        return Robolectric.buildActivity(PayVIPActivity.class, intent).setup();
    }

    private static PayVIPActivity.NewAndroidToJs bridge(PayVIPActivity vip) {
        return (PayVIPActivity.NewAndroidToJs) shadowOf(vip.<android.webkit.WebView>findViewById(R.id.pay_web))
                .getJavascriptInterface("pay");
    }

    private ActivitySalePay openSalePay() throws Exception {
        backend.addUser("u1", "m1", false);
        backend.setUninstallChannelOpen(true);
        login("u1");
        ActivitySalePay sale = Robolectric.buildActivity(ActivitySalePay.class).setup().get();
        waitFor(() -> loadedUrl(sale.findViewById(R.id.web_sale_pay)) != null);
        return sale;
    }

    private static ActivitySalePay.NewAndroidToJs bridge(ActivitySalePay sale) {
        return (ActivitySalePay.NewAndroidToJs) shadowOf(sale.<android.webkit.WebView>findViewById(R.id.web_sale_pay))
                .getJavascriptInterface("salepay");
    }

    /** Waits until the backend has created the order, while its answer waits on the main looper. */
    private void awaitOrderWithoutIdling(String o_id) throws InterruptedException {
        // Polls only the backend and never idles the main looper, so the app's reply stays queued
        // and the caller can change urlBase before the notify step runs.
        for (int i = 0; i < 500 && backend.order(o_id) == null; i++) {
            Thread.sleep(10);
        }
    }

    /** A backend whose pay-success notify drops the connection, or answers OK while all else fails. */
    private static HttpServer brokenBackend(boolean notifyOk) throws IOException {
        // Port 0 takes any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path other than the notify answers 500 with no body, so with notifyOk the user
            // refresh that follows fails.
            if (!exchange.getRequestURI().getPath().endsWith("/AppPaySuccess")) {
                exchange.sendResponseHeaders(500, -1);
            } else if (!notifyOk) {
                // The exception ends the exchange without a reply, so the client sees the
                // connection drop.
                throw new IOException("connection dropped");
            } else {
                byte[] ok = "{\"code\":200,\"result\":{}}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, ok.length);
                exchange.getResponseBody().write(ok);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Pays on the backend, then points the notify and refresh that follow at notifyBase. */
    private void payThenNotifyAt(String notifyBase, String app, Runnable dubPay, String o_id) throws InterruptedException {
        // Order creation and the payment go to the main test backend; only requests sent after the
        // order exists go to notifyBase.
        APPInfo.AppID.urlBase = backend.url();
        PayAppStandIn.answerNextPayment(app, PayAppStandIn.PAID);
        dubPay.run();
        awaitOrderWithoutIdling(o_id);
        APPInfo.AppID.urlBase = notifyBase;
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipCentrePaysWithWechat() throws Exception {
        Intent intent = new Intent().putExtra("jumpActivity", ActivitySalePay.class.getName())
                .putExtra("function_type", "tuner").putExtra("payment_entry", "banner");
        PayVIPActivity vip = openVip(intent).get();
        PayAppStandIn.answerNextPayment(PayAppStandIn.WECHAT, PayAppStandIn.PAID);
        // The wait dialog must already be showing as soon as payment starts.
        bridge(vip).dubPay(order("51"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor(vip::isFinishing);
        assertTrue(backend.order("O1").getBoolean("paid"));
        assertEquals("51", backend.order("O1").getString("pt_id"));
        // After the user refresh, the user's p_type reads 2.
        assertEquals("2", BeanUserInfo.getInstance().getP_type());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The jumpActivity extra names the screen opened after a successful payment.
        assertEquals(ActivitySalePay.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> backend.behaviorLogs().size() == 1);
        JSONObject log = backend.behaviorLogs().get(0);
        assertEquals("pay_success", log.getString("event"));
        assertEquals("tuner", log.getString("function_module"));
        assertEquals("banner", log.getString("trigger_position"));
        // The log carries the intent's extras and the order's price.
        assertEquals("30", log.getString("payment"));
    }

    @Test
    public void salePagePaysWithAlipay() throws Exception {
        ActivitySalePay sale = openSalePay();
        PayAppStandIn.answerNextPayment(PayAppStandIn.ALIPAY, PayAppStandIn.PAID);
        bridge(sale).dubPay(order("53"));

        waitFor(sale::isFinishing);
        assertTrue(backend.order("O1").getBoolean("paid"));
        assertEquals("53", backend.order("O1").getString("pt_id"));
        assertEquals("2", BeanUserInfo.getInstance().getP_type());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidCancelledOrRefusedOrderEndInToasts() throws Exception {
        PayVIPActivity vip = openVip(new Intent()).get();
        // No answer is queued for this order, and the test expects a failure toast, a closed
        // dialog, isStartWXPay still false and the order unpaid.
        bridge(vip).dubPay(order("51"));
        waitForToast("支付失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppAllSingConfig.isStartWXPay);
        assertFalse(backend.order("O1").getBoolean("paid"));

        PayAppStandIn.answerNextPayment(PayAppStandIn.WECHAT, PayAppStandIn.CANCELLED);
        bridge(vip).dubPay(order("51"));
        waitForToast("支付取消");

        PayAppStandIn.answerNextPayment(PayAppStandIn.ALIPAY, PayAppStandIn.CANCELLED);
        bridge(vip).dubPay(order("53"));
        // With Alipay the dialog is still showing right after the call; a cancel ends in the
        // failure toast and the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("支付失败");
        assertFalse(vip.isFinishing());

        ActivitySalePay sale = openSalePay();
        // Toast state is reset so waitForToast cannot match the toast left by the previous
        // payment.
        ShadowToast.reset();
        bridge(sale).dubPay(order("53"));
        waitForToast("支付失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(backend.order("O4").getBoolean("paid"));

        ShadowToast.reset();
        // An empty p_id fails before any order is created, so O5 never exists.
        bridge(sale).dubPay("{\"p_id\":\"\",\"price\":\"30\",\"p_package\":\"月卡\",\"pt_id\":\"51\"}");
        waitForToast("支付失败");
        assertNull(backend.order("O5"));
        assertFalse(sale.isFinishing());
    }

    @Test
    public void failedNotifyOrRefreshShowsToastAndClosesDialog() throws Exception {
        PayVIPActivity vip = openVip(new Intent()).get();
        ActivitySalePay sale = openSalePay();
        // A second backend that never saw the orders receives the notify.
        PayBackend other = new PayBackend(APPInfo.AppID.PBE_KEY);
        HttpServer dropping = brokenBackend(false);
        HttpServer refreshFailing = brokenBackend(true);
        try {
            payThenNotifyAt(other.url(), PayAppStandIn.WECHAT, () -> bridge(vip).dubPay(order("51")), "O1");
            // The two screens use failure texts that differ by one character, and each assertion
            // matches that screen's exact text.
            waitForToast("通知后台失败，请检测网络");
            assertFalse(vip.isFinishing());

            payThenNotifyAt(other.url(), PayAppStandIn.ALIPAY, () -> bridge(sale).dubPay(order("53")), "O2");
            waitForToast("通知后台失败，请检查网络");
            assertFalse(sale.isFinishing());
            assertFalse(backend.order("O2").getBoolean("paid"));

            ShadowToast.reset();
            payThenNotifyAt(url(dropping), PayAppStandIn.WECHAT, () -> bridge(vip).dubPay(order("51")), "O3");
            waitForToast("通知后台失败，请检测网络");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // Here the notify succeeds but the user refresh that follows gets a 500, which gives a
            // separate toast.
            payThenNotifyAt(url(refreshFailing), PayAppStandIn.WECHAT, () -> bridge(vip).dubPay(order("51")), "O4");
            waitForToast("刷新用户数据失败，请检测网络");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(vip.isFinishing());
        } finally {
            other.stop();
            dropping.stop(0);
            refreshFailing.stop(0);
        }
    }

    @Test
    public void pageCallsFromWebViewThreadRunOnMainThread() throws Exception {
        PayVIPActivity vip = openVip(new Intent()).get();
        ActivitySalePay sale = openSalePay();
        // runAsync calls the bridge from a pool thread, and get waits for the call to return
        // before the looper is pumped.
        CompletableFuture.runAsync(() -> bridge(vip).dubPay(order("53"))).get();
        waitForToast("支付失败");
        ShadowToast.reset();
        CompletableFuture.runAsync(() -> bridge(sale).dubPay(order("53"))).get();
        waitForToast("支付失败");
    }

    @Test
    public void backFromWechatClosesWaitingDialog() throws Exception {
        ActivityController<PayVIPActivity> controller = openVip(new Intent());
        bridge(controller.get()).dubPay(order("51"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pausing and resuming the activity stands for returning from the payment app; the dialog
        // must close before any result has come in.
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("支付失败");
    }
}
