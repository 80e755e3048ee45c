package com.jx.jzmetronome.stubs.payapps;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * STAND-IN for the WeChat and Alipay pay apps (billing services, not rebuilt here).
 * Every payment answers UNPAID, unless a test has called answerNextPayment for that app:
 * then its next payment answers what the test asked for. The answer comes on the main thread,
 * as the pay app's result does when the user comes back to the app.
 */
public final class PayAppStandIn {
    public static final String WECHAT = "wechat", ALIPAY = "alipay";
    public static final String PAID = "paid", CANCELLED = "cancelled", UNPAID = "unpaid";
    private static final Map<String, String> NEXT_ANSWER = new ConcurrentHashMap<>();

    private PayAppStandIn() {
    }

    /** For tests only: how the next payment with this app ends. */
    public static void answerNextPayment(String app, String answer) {
        NEXT_ANSWER.put(app, answer);
    }

    public static void pay(String app, String appId, String orderId, Consumer<String> result) {
        String answer = NEXT_ANSWER.remove(app);
        boolean known = appId != null && !appId.isEmpty() && orderId != null && !orderId.isEmpty();
        String end = known && answer != null ? answer : UNPAID;
        new Handler(Looper.getMainLooper()).post(() -> result.accept(end));
    }
}
