package com.jx.jzmetronome.common.AppPay;

import android.content.Context;

import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.stubs.payapps.PayAppStandIn;

import org.json.JSONObject;

/**
 * The app's wrapper over the WeChat pay app; the listener hears "success", "cancel" or "fail".
 */
public class ImplWxPay {
    public interface PayResultListener {
        void onPayResult(String payResult);
    }

    private final String appId;
    private PayResultListener listener;

    public ImplWxPay(Context context, String appId) {
        this.appId = appId;
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    /** Opens the WeChat pay app on the order the backend created. */
    public void pay(JSONObject order) {
        AppAllSingConfig.isStartWXPay = true;
        PayAppStandIn.pay(PayAppStandIn.WECHAT, appId, order.optString("o_id"), answer -> {
            if (listener != null) {
                listener.onPayResult(PayAppStandIn.PAID.equals(answer) ? "success"
                        : PayAppStandIn.CANCELLED.equals(answer) ? "cancel" : "fail");
            }
        });
    }
}
