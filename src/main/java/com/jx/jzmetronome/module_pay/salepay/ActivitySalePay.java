/*
 * Shows a web-based sale and payment page, but only after a check on JobExecutor's background task
 * says this payment channel is open. Otherwise it sends users who are not forever VIPs to
 * PayVIPActivity and closes. The loaded page calls back through the "salepay" JavaScript bridge
 * with a JSON package choice. That choice either starts a payment through HandlePayTask or sends
 * the user to login first. A successful payment then runs three steps in order: it posts the order
 * id to the server off the main thread, refreshes the user data, and finally toasts and finishes.
 * The fields pt_id, sendJSON and the waiting dialog are shared between the bridge, the dialogs and
 * the payment callbacks.
 */
package com.jx.jzmetronome.module_pay.salepay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.router.core.Router;
import com.jx.jzmetronome.common.AppPay.ImplWxPay;
import com.jx.jzmetronome.common.AppPay.ImplZfbPay;
import com.jx.jzmetronome.common.behavior.ILoginBehavior;
import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.common.config.LoginConfig;
import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanServerInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;
import com.jx.jzmetronome.common.data.ProServiceInfo;
import com.jx.jzmetronome.common.pay.HandlePayTask;
import com.jx.jzmetronome.common.pay.OrderInfo;
import com.jx.jzmetronome.common.retrofit.IStatusCallback;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.shortcut.HandleUninstallPayUtil;
import com.jx.jzmetronome.common.utils.JobExecutor;
import com.jx.jzmetronome.common.utils.UtilsSystem;
import com.jx.jzmetronome.common.utils.UtilsToast;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;
import com.jx.jzmetronome.common.viewmodel.PersonalViewModel;
import com.jx.jzmetronome.common.viewmodel.ViewModelHolder;
import com.jx.jzmetronome.module_pay.R;
import com.jx.jzmetronome.module_pay.databinding.ActivitySalePayBinding;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySalePay extends AppCompatActivity {

    private static final String TAG = "ActivitySalePay";
    private Context spContext;
    private AlertDialog waiting;
    private ActivitySalePayBinding salePayBinding;
    private AlertDialog payMoneyDialog;

    /**
     * Defaults used until the page's dubPay call replaces them; p_id already goes into the first
     * signed page URL, and price and payment_package fill the confirm dialog's texts.
     */
    private String p_id = "14666";
    private String price = "998";
    private String payment_package = "贪玩蓝月套餐";
    /**
     * While coupon_id is null, getPayUrl leaves it out of the URL; coupon_money and
     * coupon_discount are only set by dubPay when a non-empty coupon_id arrives.
     */
    private String coupon_id;
    private String coupon_money;
    private String coupon_discount;
    /**
     * Selects the payment branch in gotoPay: "51" goes to wechatPayService and "53" to
     * zfbPayService; any other value matches neither branch.
     */
    private String pt_id = "51";
    /**
     * Stays null until the page sends a package through dubPay; gotoPay passes it with pt_id to
     * makeOrderParams to build the order string.
     */
    private JSONObject sendJSON = null;
    private String is_auto = "1";

    // 支付
    private ImplWxPay wxPay;
    private ImplZfbPay zfbPay;
    private HandlePayTask handlePayTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        salePayBinding = ActivitySalePayBinding.inflate(getLayoutInflater());
        Router.init();
        setContentView(salePayBinding.getRoot());
        spContext = this;
        // Shared counter raised on every creation of this screen; getPayUrl sends the raised value
        // as isTwice, so the page can tell a repeat opening from the first one.
        AppAllSingConfig.openUninstallTimes++;
        setStateBar();
        UtilsSystem.setTranslucentStatus(ActivitySalePay.this);
        UtilsSystem.setTopView(salePayBinding.tvSalePayWebTitle, ActivitySalePay.this);
        salePayBinding.ivSalePayWebBack.setOnClickListener(v -> finish());
        // The channel check runs in the task's run method, and its Boolean result is delivered to
        // onMainThread, where views may be touched and activities started.
        JobExecutor.getInstance().execute(new JobExecutor.Task<Boolean>() {
            @Override
            public Boolean run() {
                return HandleUninstallPayUtil.checkUninstallAPI(spContext);
            }

            @Override
            public void onMainThread(Boolean checkState) {
                // The screen may have been closed while the check ran; returning here avoids
                // setting up a WebView or starting PayVIPActivity for a dead activity.
                if (isFinishing()) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                // True builds and loads the web page. False finishes this screen in every case,
                // and forever VIPs are simply closed without being redirected.
                if (checkState) {
                    // 防卸载通道支付时间可用，展示防卸载支付界面
                    initWeb();
                } else {
                    // 防卸载支付时间不可用，
                    // 1 判断用户类型，非永久会员跳转支付通道
                    if (!BeanUserInfo.isForeverVip()) {
                        PayVIPActivity.sActivityCreatePayAc(ActivitySalePay.this, null);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * initPay runs first, then the client, settings and bridge are set up, and loadWebPage comes
     * last. Loading last means the "salepay" object already exists when the page's scripts first
     * run.
     */
    private void initWeb() {
        initPay();

        salePayBinding.webSalePay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Agreement links are handed to an ACTION_VIEW intent for an outside viewer;
                // returning true keeps the WebView from loading them itself, while every other URL
                // takes the default path.
                if (url.contains("generalAgreement")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay covers each page load, including reloads after login, and
                // onPageFinished hides it again.
                salePayBinding.rlSalePayLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                salePayBinding.rlSalePayLoading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only host lookup, connect and timeout errors switch to the no-internet view;
                // loading about:blank first replaces the WebView's own error page. Any other error
                // code leaves the page as it is.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    salePayBinding.webSalePay.setVisibility(View.GONE);
                    salePayBinding.rlSalePayNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });
        salePayBinding.webSalePay.setVerticalScrollBarEnabled(false);
        salePayBinding.webSalePay.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = salePayBinding.webSalePay.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes every load fetch the page from the network, so each freshly signed
        // URL gets current prices.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true); //支持缩放
        // Fixing text zoom at 100 keeps the page layout from scaling with the system font size.
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        salePayBinding.webSalePay.setWebChromeClient(new WebChromeClient());
        // The page's script reaches NewAndroidToJs as window.salepay, calling dubPay with a JSON
        // string or dubLogin with no arguments.
        salePayBinding.webSalePay.addJavascriptInterface(new NewAndroidToJs(), "salepay");

        loadWebPage();
    }

    private void initPay() {
        // Listeners map each result string to an outcome: "success" goes to paySuccessHandle,
        // "cancel" shows a cancel toast, and "fail" or any unknown string counts as failure.
        wxPay = new ImplWxPay(getApplicationContext(), "YOUR_WX_APP_ID");
        wxPay.setPayResultListener(payResult -> {
            switch (payResult) {
                case "success":
                    // While isStartWXPay stays true, onResume dismisses the waiting dialog, so the
                    // flag is cleared before the success handling begins.
                    AppAllSingConfig.isStartWXPay = false;
                    paySuccessHandle();
                    break;
                case "cancel":
                    handleOtherStatus("支付取消");
                    break;
                case "fail":
                default:
                    handleOtherStatus("支付失败");
                    break;
            }
        });
        zfbPay = new ImplZfbPay(ActivitySalePay.this);
        zfbPay.setPayResultListener(code -> {
            // Only ImplZfbPay.PAID counts as paid; every other code is reported as a failure.
            if (code == ImplZfbPay.PAID) {
                paySuccessHandle();
            } else {
                handleOtherStatus("支付失败");
            }
        });
    }

    /**
     * Called from background tasks and payment callbacks, so its work is posted to the UI thread.
     * It clears the flag, drops the waiting dialog and toasts the reason, but leaves the screen
     * open so the user can try again.
     */
    private void handleOtherStatus(String toastText) {
        runOnUiThread(() -> {
            AppAllSingConfig.isStartWXPay = false;
            if (waiting != null) {
                waiting.dismiss();
                waiting = null;
            }
            new UtilsToast(spContext, toastText).show(Toast.LENGTH_SHORT, Gravity.CENTER, false);
        });
    }

    private void paySuccessHandle() {
        // Runs on JobExecutor because the OkHttp call below uses the blocking execute(). The
        // server must answer code 200 with a "result" key before the user data refresh starts.
        JobExecutor.getInstance().execute(new JobExecutor.Task<Void>() {
            @Override
            public Void run() {
                OrderInfo orderInfo = OrderInfo.getInstance();
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("o_id", orderInfo.getO_id());
                formBuilder.add("package_name", ProServiceInfo.getInstance().getPack_name());
                // 重置OrderInfo对象的数据
                orderInfo.resetOrder();
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder()
                        .url(APPInfo.AppID.urlBase + "/Index/WapAppUser/AppPaySuccess")
                        .post(formBuilder.build())
                        .build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // Any exception in this step goes to the catch below and shows the same
                    // network message: a failed call, a body that is not JSON, or a missing "code"
                    // key.
                    JSONObject notifyObj = new JSONObject(response.body().string());
                    // Both conditions are needed: code 200 without a "result" key still counts as
                    // a failed notification.
                    if (notifyObj.getInt("code") == 200 && notifyObj.has("result")) {
                        // 更新用户会员有效期
                        refreshUserData(BeanUserInfo.getInstance().getU_id());
                    } else {
                        handleOtherStatus("通知后台失败，请检查网络");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleOtherStatus("通知后台失败，请检查网络");
                }
                return null;
            }
        });
    }

    private void refreshUserData(String u_id) {
        // Second step after payment: success of the user data request leads to successHandle, and
        // an error shows a refresh failure toast.
        RetrofitOkHttp.getUserData(UtilsUrlParam.getGetUserDataParam(u_id), new IStatusCallback() {
            @Override
            public void success() {
                successHandle();
            }

            @Override
            public void error(String errorMsg) {
                handleOtherStatus("刷新用户数据失败，请检测网络");
            }
        });
    }

    /**
     * 支付成功处理
     */
    private void successHandle() {
        // The finally block makes the activity finish after a confirmed payment even if dismissing
        // the dialog or showing the toast throws.
        try {
            if (waiting != null && waiting.isShowing()) {
                waiting.dismiss();
                waiting = null;
            }
            new UtilsToast(spContext, "支付成功").show(Toast.LENGTH_SHORT, Gravity.CENTER, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    private void showPayDialog() {
        // The dialog is built once and reused while the field is non-null. Because both the cancel
        // and confirm buttons null the field, the next call rebuilds it with the current package
        // and price.
        if (payMoneyDialog == null) {
            payMoneyDialog = new AlertDialog.Builder(this).create();
            View dialogView = getLayoutInflater().inflate(R.layout.new_pay_sure_dialog, null);
            payMoneyDialog.setView(dialogView);
            // The dialog is shown before its window is adjusted; the show() at the end only
            // matters on the reuse path, where the dialog already exists.
            payMoneyDialog.show();
            Window dialogWindow = payMoneyDialog.getWindow();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            wlp.x = 0;
            wlp.y = 0;
            // With bottom gravity and full screen width, the dialog sits as a sheet along the
            // bottom edge.
            wlp.width = getResources().getDisplayMetrics().widthPixels;
            dialogWindow.setAttributes(wlp);
            initDialogViewAndClick(dialogView);
            payMoneyDialog.setCancelable(false);
            payMoneyDialog.setCanceledOnTouchOutside(false);
        }
        payMoneyDialog.show();
    }

    /**
     * Fills the dialog texts from payment_package and price, and wires the two channel options to
     * set pt_id. The last block brings the icons in line with pt_id as it stands now.
     */
    private void initDialogViewAndClick(View view) {
        view.findViewById(R.id.iv_cancel_pay).setOnClickListener(v -> {
            if (payMoneyDialog != null) {
                payMoneyDialog.dismiss();
                payMoneyDialog = null;
            }
        });
        ((TextView) view.findViewById(R.id.tv_pay_package)).setText(payment_package);
        ((TextView) view.findViewById(R.id.tv_big_money)).setText(price);
        ImageView ivWCSelect = view.findViewById(R.id.iv_wc_select);
        ImageView ivAlipaySelect = view.findViewById(R.id.iv_alipay_select);
        view.findViewById(R.id.tv_wc_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWCSelect.setBackgroundResource(R.drawable.pay_select);
                ivAlipaySelect.setBackgroundResource(R.drawable.pay_unselect);
                pt_id = "51";
            }
        });
        view.findViewById(R.id.tv_alipay_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivAlipaySelect.setBackgroundResource(R.drawable.pay_select);
                ivWCSelect.setBackgroundResource(R.drawable.pay_unselect);
                pt_id = "53";
            }
        });
        // The confirm dialog is dismissed and released before gotoPay opens the waiting dialog, so
        // the two never show at once.
        view.findViewById(R.id.tv_pay_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payMoneyDialog != null) {
                    payMoneyDialog.dismiss();
                    payMoneyDialog = null;
                }
                Log.d(TAG, "onClick: 去支付");
                gotoPay();
            }
        });
        // Example: if the page sent pt_id "53", the second option is highlighted. Any value other
        // than "51" is rewritten to "53" here.
        if (pt_id.equals("51")) {
            ivWCSelect.setBackgroundResource(R.drawable.pay_select);
            ivAlipaySelect.setBackgroundResource(R.drawable.pay_unselect);
            pt_id = "51";
        } else {
            ivAlipaySelect.setBackgroundResource(R.drawable.pay_select);
            ivWCSelect.setBackgroundResource(R.drawable.pay_unselect);
            pt_id = "53";
        }
    }

    private void startLoginAc() {
        // The callback is stored in LoginConfig before navigating, so it is already in place when
        // the login screen reports success.
        LoginConfig.setILoginBehavior(new ILoginBehavior() {
            @Override
            public void loginSuccess() {
                try {
                    // The stored callback can fire after this activity is destroyed; this check
                    // keeps it from touching a dead screen.
                    if (isDestroyed()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        // Once logged in, a forever VIP has nothing to buy, so the screen closes.
                        // Other users get a reloaded page, and the signed URL now carries their
                        // new m_id and u_id.
                        if (BeanUserInfo.isForeverVip()) {
                            new UtilsToast(spContext, "账号类型已是永久会员，无需再购买").show(Toast.LENGTH_SHORT, Gravity.CENTER);
                            finish();
                        } else {
                            loadWebPage();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Router.request("/login/LoginActivity").build().navigation(this);
    }

    private void gotoPay() {
        // A lost login marks PersonalViewModel as logged out and routes to login instead of
        // paying; the user starts the payment again from the reloaded page.
        if (!BeanUserInfo.isSuccessLogin()) {
            new UtilsToast(spContext, "账号状态异常，请重新登录").show(Toast.LENGTH_SHORT, Gravity.CENTER);
            ViewModelHolder.get(PersonalViewModel.class).setLogin(false);
            startLoginAc();
            return;
        }
        showWaitingDialog();
        // A single HandlePayTask is created lazily and reused for later attempts in this activity.
        if (handlePayTask == null) {
            handlePayTask = new HandlePayTask();
        }
        String orderStr = UtilsUrlParam.makeOrderParams(sendJSON, pt_id);
        if (pt_id.equals("51")) {
            handlePayTask.wechatPayService(ActivitySalePay.this, orderStr, result -> {
                switch (result) {
                    case "success":
                        AppAllSingConfig.isStartWXPay = false;
                        paySuccessHandle();
                        break;
                    case "cancel":
                        handleOtherStatus("支付取消");
                        break;
                    case "fail":
                    default:
                        handleOtherStatus("支付失败");
                        break;
                }
            });
        } else if (pt_id.equals("53")) {
            // This path treats only the exact string "success" as paid.
            handlePayTask.zfbPayService(ActivitySalePay.this, orderStr, result -> {
                if (result.equals("success")) {
                    paySuccessHandle();
                } else {
                    handleOtherStatus("支付失败");
                }
            });
        }

    }

    private void showWaitingDialog() {
        // Creates a fresh, undimmed dialog on each call that cannot be cancelled by the user. It
        // is closed by handleOtherStatus, successHandle or onResume.
        waiting = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.pay_dialog, null);
        waiting.setView(dialogView);
        waiting.show();
        Window dialogWindow = waiting.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setDimAmount(0.0f);
        wlp.x = 0;
        wlp.y = 0;
        // The screen width divided by 2.5: on a 1080 px wide screen the dialog is 432 px wide.
        wlp.width = (int) (getResources().getDisplayMetrics().widthPixels / 2.5);
        dialogWindow.setAttributes(wlp);
        waiting.setCancelable(false);
        waiting.setCanceledOnTouchOutside(false);
        waiting.show();
    }

    private void loadWebPage() {
        // Each call builds a new URL, so every reload carries a new nonce and signature.
        String webURL = getPayUrl();
        Log.d(TAG, "loadWebPage: payUrl = " + webURL);
        salePayBinding.webSalePay.loadUrl(webURL);
    }

    private String getPayUrl() {
        // TreeMap keeps the keys in sorted order (coupon_id, isTwice, m_id, nonce_str, p_id,
        // package_name, u_id, version_information), so the signature input has a fixed order.
        TreeMap<String, String> paramMap = new TreeMap<>();
        BeanUserInfo sBeanUserInfo = BeanUserInfo.getInstance();
        paramMap.put("m_id", sBeanUserInfo.getM_id());
        // A 32-character random string makes each signed URL differ even when all other values
        // repeat.
        paramMap.put("nonce_str", UtilsUrlParam.getRandomString(32));
        paramMap.put("isTwice", Integer.toString(AppAllSingConfig.openUninstallTimes));
        paramMap.put("u_id", sBeanUserInfo.getU_id());
        paramMap.put("version_information", BeanServerInfo.getInstance().getVersion_information());
        paramMap.put("package_name", ProServiceInfo.getInstance().getPack_name());
        if (p_id != null) {
            paramMap.put("p_id", p_id);
        }
        if (coupon_id != null) {
            paramMap.put("coupon_id", coupon_id);
        }
        // The sign is computed before it is put into the map, so it is not part of its own input;
        // mapToString then includes it with the other parameters.
        paramMap.put("sign", UtilsUrlParam.mapToMD5UsePbeKey(paramMap));
        String paramString = UtilsUrlParam.mapToString(paramMap);
        return APPInfo.AppID.urlBase + "/Pay/UninstallAppPayV1" + "?" + paramString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen while isStartWXPay is set removes the waiting dialog, so the
        // screen is not blocked; the payment result listener then shows the outcome.
        if (AppAllSingConfig.isStartWXPay) {
            if (waiting != null) {
                waiting.dismiss();
                waiting = null;
            }
        }
    }

    private void setStateBar() {
        UtilsSystem.setTranslucentStatus(ActivitySalePay.this);
        // The header spacer gets the status bar's height, so the content starts below the
        // translucent status bar.
        ViewGroup.LayoutParams layoutParams = salePayBinding.spFullHeadView.getLayoutParams();
        layoutParams.height = UtilsSystem.getStatusHeight(ActivitySalePay.this);
        salePayBinding.spFullHeadView.setLayoutParams(layoutParams);
    }

    public final class NewAndroidToJs {
        @JavascriptInterface
        public void dubPay(String msg) {
            runOnUiThread(() -> {
                Log.d(TAG, "dubPay: msg = " + msg);
                try {
                    // p_id, price and p_package are required: if one is missing, getString throws
                    // JSONException and nothing further runs. Fields assigned before the missing
                    // key keep their new values.
                    sendJSON = new JSONObject(msg);
                    p_id = sendJSON.getString("p_id");
                    price = sendJSON.getString("price");
                    payment_package = sendJSON.getString("p_package");
                    // An empty coupon_id is still stored, but in that case coupon_money and
                    // coupon_discount are not read.
                    if (sendJSON.has("coupon_id")) {
                        coupon_id = sendJSON.getString("coupon_id");
                        if (!coupon_id.isEmpty()) {
                            if (sendJSON.has("coupon_money")) {
                                coupon_money = sendJSON.getString("coupon_money");
                            }
                            if (sendJSON.has("coupon_discount")) {
                                coupon_discount = sendJSON.getString("coupon_discount");
                            }
                        }
                    }
                    // pt_id and is_auto are optional; when absent, the previous values stay.
                    if (sendJSON.has("pt_id")) {
                        pt_id = sendJSON.getString("pt_id");
                    }
                    if (sendJSON.has("is_auto")) {
                        is_auto = sendJSON.getString("is_auto");
                    }
                    // A logged-in user goes straight to payment; otherwise startLoginAc runs, and
                    // its callback reloads the page after a successful login.
                    if (BeanUserInfo.isSuccessLogin()) {
                        // 已登录：发起支付请求
                        gotoPay();
                    } else {
                        // 未登录：跳转登录页
                        startLoginAc();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void dubLogin() {
            if (!BeanUserInfo.isSuccessLogin()) {
                // 跳转登录页
                startLoginAc();
            }
        }
    }
}
