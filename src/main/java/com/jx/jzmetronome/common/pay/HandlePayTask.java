/*
 * Order creation is shared by both pay methods. createOrder posts on a JobExecutor worker thread,
 * then checks the answer on the main thread and passes the order to the PayWith step that the
 * WeChat or Alipay method supplied. Each wrapper's own result type is turned into the shared
 * result strings. A failed order opens no pay app.
 */
package com.jx.jzmetronome.common.pay;

import android.app.Activity;
import android.util.Log;

import com.jx.jzmetronome.common.AppPay.ImplWxPay;
import com.jx.jzmetronome.common.AppPay.ImplZfbPay;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.utils.JobExecutor;

import org.json.JSONObject;

/**
 * Creates an order on the backend, keeps its o_id in OrderInfo, then pays it with the pay app.
 * The listener hears "success", "cancel" or "fail" on the main thread.
 */
public class HandlePayTask {
    private static final String TAG = "HandlePayTask";

    public interface PayResultListener {
        void onPayResult(String payResult);
    }

    private interface PayWith {
        void pay(JSONObject order);
    }

    public void wechatPayService(Activity activity, String params, PayResultListener listener) {
        createOrder(params, listener, order -> {
            // The WeChat app id comes from the order's appid field, so the backend answer supplies
            // it.
            ImplWxPay wxPay = new ImplWxPay(activity.getApplicationContext(), order.optString("appid"));
            wxPay.setPayResultListener(listener::onPayResult);
            wxPay.pay(order);
        });
    }

    public void zfbPayService(Activity activity, String params, PayResultListener listener) {
        createOrder(params, listener, order -> {
            ImplZfbPay zfbPay = new ImplZfbPay(activity);
            // Alipay's int codes map onto the WeChat strings: PAID (1) gives "success", CANCELLED
            // (2) gives "cancel", and anything else, FAILED (0) included, gives "fail".
            zfbPay.setPayResultListener(code -> listener.onPayResult(
                    code == ImplZfbPay.PAID ? "success" : code == ImplZfbPay.CANCELLED ? "cancel" : "fail"));
            zfbPay.pay(order);
        });
    }

    private void createOrder(String params, PayResultListener listener, PayWith payWith) {
        JobExecutor.getInstance().execute(new JobExecutor.Task<JSONObject>() {
            @Override
            public JSONObject run() {
                try {
                    // This blocking call is allowed because run executes on a worker thread; a
                    // backend refusal arrives as the IOException from postForResult.
                    return RetrofitOkHttp.postForResult("Index/WapAppUser/AppCreateOrder", params);
                } catch (Exception e) {
                    Log.w(TAG, "order not created", e);
                    return null;
                }
            }

            @Override
            public void onMainThread(JSONObject order) {
                // optString gives "" for an absent key, so a missing order or o_id ends as "fail"
                // and OrderInfo keeps its previous value.
                if (order == null || order.optString("o_id").isEmpty()) {
                    listener.onPayResult("fail");
                    return;
                }
                OrderInfo.getInstance().setO_id(order.optString("o_id"));
                payWith.pay(order);
            }
        });
    }
}
