package com.jx.jzmetronome.common.AppPay;

import android.app.Activity;

import com.jx.jzmetronome.stubs.payapps.PayAppStandIn;

import org.json.JSONObject;

/**
 * The app's wrapper over the Alipay pay app; the listener hears PAID, CANCELLED or FAILED.
 */
public class ImplZfbPay {
    public static final int FAILED = 0, PAID = 1, CANCELLED = 2;

    public interface PayResultListener {
        void onPayResult(int code);
    }

    private final Activity activity;
    private PayResultListener listener;

    public ImplZfbPay(Activity activity) {
        this.activity = activity;
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    /** Opens the Alipay pay app on the order the backend created. */
    public void pay(JSONObject order) {
        PayAppStandIn.pay(PayAppStandIn.ALIPAY, activity.getPackageName(), order.optString("o_id"), answer -> {
            if (listener != null) {
                listener.onPayResult(PayAppStandIn.PAID.equals(answer) ? PAID
                        : PayAppStandIn.CANCELLED.equals(answer) ? CANCELLED : FAILED);
            }
        });
    }
}
