/*
 * Runs a membership purchase screen that loads a signed pay page from the server into a WebView
 * and lets that page start payment through a JavaScript bridge named "pay". Setup reads the launch
 * extras first, because the page URL is built from them. When the page calls dubPay, the bridge
 * stores the chosen package, price, channel and coupon in fields. It then either starts WeChat or
 * Alipay through HandlePayTask, or opens login first; after login the page reloads. A successful
 * payment is reported to the server on a background job, then the user data is refreshed and the
 * screen finishes. The shared flag AppAllSingConfig.isStartWXPay tells onResume to close the
 * waiting dialog after WeChat returns.
 */
package com.jx.jzmetronome.module_pay.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.router.core.Router;
import com.jx.jzmetronome.common.AppPay.ImplWxPay;
import com.jx.jzmetronome.common.AppPay.ImplZfbPay;
import com.jx.jzmetronome.common.base.activity.BaseBindingActivity;
import com.jx.jzmetronome.common.behavior.ILoginBehavior;
import com.jx.jzmetronome.common.config.AppAllSingConfig;
import com.jx.jzmetronome.common.config.BeHaviorConfig;
import com.jx.jzmetronome.common.config.LoginConfig;
import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanServerInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;
import com.jx.jzmetronome.common.data.ProServiceInfo;
import com.jx.jzmetronome.common.pay.HandlePayTask;
import com.jx.jzmetronome.common.pay.OrderInfo;
import com.jx.jzmetronome.common.retrofit.IStatusCallback;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.retrofit.utils.UtilBehaviorLog;
import com.jx.jzmetronome.common.utils.JobExecutor;
import com.jx.jzmetronome.common.utils.JumpAcUtil;
import com.jx.jzmetronome.common.utils.MapBuilder;
import com.jx.jzmetronome.common.utils.UtilsSystem;
import com.jx.jzmetronome.common.utils.UtilsToast;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;
import com.jx.jzmetronome.common.viewmodel.PersonalViewModel;
import com.jx.jzmetronome.common.viewmodel.ViewModelHolder;
import com.jx.jzmetronome.module_pay.R;
import com.jx.jzmetronome.module_pay.databinding.ActivityPayVipBinding;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 */
public class PayVIPActivity extends BaseBindingActivity<ActivityPayVipBinding> {
    private static final String TAG = "PayVIPActivity";
    /**
     * Codes used to map the incoming "user_type" extra; initFromFlag swaps one for the other.
     */
    private static final String COMMON = "1";
    private static final String VIP = "2";
    private Context context;
    private String finallyAcName;
    private ImplWxPay wxPay;
    private ImplZfbPay zfbPay;
    private BeanUserInfo userInfo = BeanUserInfo.getInstance();
    /**
     * Entry point sent to the page as trigger_position; it stays "Personal" unless the launch
     * intent supplies "payment_entry".
     */
    private String payment_entry = "Personal";
    /**
     * function_type defaults to the literal text "null", not a null reference, so the pay URL
     * always carries a function_module value.
     */
    private String function_module, function_type = "null", trigger_position;
    private String user_typ;
    private boolean isBusiness = false;
    private boolean isVipPay = false;
    private WebView payWeb;
    private HandlePayTask handlePayTask;
    private AlertDialog payMoneyDialog;
    private AlertDialog waiting;
    /**
     * is_auto, pt_id, p_id, price and payment_package hold defaults until dubPay overwrites them
     * with the page's choice. pt_id "51" routes gotoPay to WeChat and "53" routes it to Alipay.
     */
    private String is_auto = "1";
    private String pt_id = "51";
    private String p_id = null;
    private String price = "998";
    private String payment_package = "贪玩蓝月套餐";
    /**
     * Last JSON sent by the page through dubPay; gotoPay builds the order parameters from it.
     */
    private JSONObject sendJSON = null;
    /**
     * Coupon values come from dubPay; only coupon_id is sent back to the server, in the pay URL.
     */
    private String coupon_id, coupon_money, coupon_discount;

    //region---生命周期回调函数---
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        //设置沉浸式状态栏
        binding.payTitle.getRoot().findViewById(R.id.ll_common_title_view).setBackgroundColor(Color.parseColor("#FFD186"));
        binding.payTitle.getRoot().findViewById(R.id.tv_common_title).setBackgroundColor(Color.parseColor("#FFD186"));
        ViewGroup.LayoutParams layoutParams = binding.payTitle.llCommonTitleView.getLayoutParams();
        // Sets the title view's height to the status bar height, using the colour set just above.
        layoutParams.height = UtilsSystem.getStatusHeight(this);
        binding.payTitle.llCommonTitleView.setLayoutParams(layoutParams);
        //设置标题栏内容
        binding.payTitle.tvCommonTitle.setText("会员中心");
        binding.payTitle.ivCommonTitleBack.setOnClickListener(view -> finish());
        binding.payTitle.ivCommonTitleKefu.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Router must be set up before startLoginAc calls Router.request.
        Router.init();
        // Counts how many times this screen has been entered; getPayUrl sends the count as
        // "isTwice", so a second visit sends "2".
        AppAllSingConfig.intoVipPayTimes++;
        context = this;
        // Must run before initWebView, because getPayUrl reads function_type and payment_entry.
        initFromFlag();
        //页面打点
        JSONObject beHaviorData = BeHaviorConfig.getTrigger();
        if (beHaviorData != null) {
            UtilBehaviorLog.sendBehaviorLog(beHaviorData);
        }
        //加载webView
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从微信支付返回时关闭等待弹窗
        if (AppAllSingConfig.isStartWXPay) {
            if (null != waiting) {
                waiting.dismiss();
                waiting = null;
            }
        }
    }

    /**
     * @apiNote 初始化功能模块信息
     */
    private void initFromFlag() {
        // Reads the launch extras. An extra replaces a default only when it is present, so a
        // missing extra keeps the field's initial value.
        Intent intent = getIntent();
        finallyAcName = intent.getStringExtra("jumpActivity");//跳转页面
        isBusiness = intent.getBooleanExtra("is_business", false);
        isVipPay = intent.getBooleanExtra("is_vip_pay", false);
        if (intent.getStringExtra("payment_entry") != null) {
            payment_entry = intent.getStringExtra("payment_entry");
        }
        if (intent.getStringExtra("function_type") != null) {
            function_type = intent.getStringExtra("function_type");
        }
        // Copies kept for reporting after payment; afterSuccessPay and handleErrorStatus read
        // these rather than the URL fields.
        function_module = function_type;
        trigger_position = payment_entry;
        if (intent.getStringExtra("user_type") != null) {
            // Inverts the type: "1" becomes "2", and any other value becomes "1". If the extra is
            // absent, user_typ stays null.
            user_typ = intent.getStringExtra("user_type").equals(COMMON) ? VIP : COMMON;
        }
    }

    private void initWebView() {
        payWeb = binding.payWeb;
        //支付WEB处理
        binding.payWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Agreement links are always handed to an outside viewer and never load inside the
                // pay WebView.
                if (url.contains("generalAgreement")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                // Any URL whose host or scheme differs from urlBase is passed to another app. If
                // no app can open it, the exception is only logged, and the WebView still does not
                // load it.
                if (!isPayPageUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Same-origin pages fall through to the default behaviour and load inside the
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                binding.payLoading.getRoot().setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                binding.payLoading.getRoot().setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only DNS, connect and timeout failures switch to the no-network view;
                // about:blank replaces the WebView's error page first. Other error codes leave the
                // page as it is.
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    view.loadUrl("about:blank");
                    binding.payWeb.setVisibility(View.GONE);
                    binding.payNoNet.getRoot().setVisibility(View.VISIBLE);
                }
            }
        });
        binding.payWeb.setVerticalScrollBarEnabled(false);
        binding.payWeb.setHorizontalScrollBarEnabled(false);
        WebSettings payWebSetting = binding.payWeb.getSettings();
        // JavaScript must be on for the page to call the "pay" bridge. LOAD_NO_CACHE makes each
        // load fetch fresh, which fits a URL that carries a new nonce and sign each time.
        payWebSetting.setJavaScriptEnabled(true);
        payWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        payWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持WEB放大
        payWebSetting.setSupportZoom(true);
        //始终采用原页面大小
        payWebSetting.setTextZoom(100);
        //不能直接支持手势放大缩小，可能和页面上的放大缩小冲突
        payWebSetting.setBuiltInZoomControls(false);
        //支持WEB自适应屏幕大小
        payWebSetting.setUseWideViewPort(true);
        payWebSetting.setLoadWithOverviewMode(true);
        payWebSetting.setDisplayZoomControls(true);
        // Exposes NewAndroidToJs to page scripts as window.pay, so the page can call
        // pay.dubPay(json) and pay.dubLogin().
        binding.payWeb.addJavascriptInterface(new NewAndroidToJs(), "pay");
        //新的WEB页面加载地址
        Log.d(TAG, "onCreate: " + function_type);
        loadWebPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (payWeb != null) {
                // Blanks the page and history, then detaches the WebView from its parent before
                // destroy(). Any exception is swallowed so teardown continues.
                payWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                payWeb.clearHistory();

                ((ViewGroup) payWeb.getParent()).removeView(payWeb);
                payWeb.destroy();
                payWeb = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    /**
     * @apiNote 启动登录界面
     */
    private void startLoginAc() {
        // The login callback is registered before navigating, so it is in place when login reports
        // success. The isDestroyed check drops the callback if this screen has closed meanwhile.
        LoginConfig.setILoginBehavior(new ILoginBehavior() {
            @Override
            public void loginSuccess() {
                try {
                    if (isDestroyed()) {
                        return;
                    }
                    // Posted to the UI thread because it shows a toast and reloads the WebView. A
                    // forever-VIP account closes the screen; any other account reloads the page so
                    // the URL carries the new m_id and u_id.
                    runOnUiThread(() -> {
                        if (BeanUserInfo.isForeverVip()) {
                            new UtilsToast(context, "账号类型已是永久会员，无需再购买").show(Toast.LENGTH_SHORT, Gravity.CENTER);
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
        Router.request("/login/LoginActivity")
                .build()
                .navigation(this);
    }

    /**
     * @apiNote 新WEB页面加载路径
     */
    private String getPayUrl() {
        // TreeMap keeps the keys sorted, so the sign and the query string are built over the same
        // alphabetical key order.
        TreeMap<String, String> webParams = new TreeMap<>();
        BeanUserInfo userInfo = BeanUserInfo.getInstance();
        webParams.put("m_id", userInfo.getM_id());
        webParams.put("u_id", userInfo.getU_id());
        webParams.put("isTwice", Integer.toString(AppAllSingConfig.intoVipPayTimes));
        // A fresh 32-character random nonce means each call yields a different URL and sign.
        webParams.put("nonce_str", UtilsUrlParam.getRandomString(32));
        webParams.put("version_information", BeanServerInfo.getInstance().getVersion_information());
        webParams.put("package_name", ProServiceInfo.getInstance().getPack_name());
        webParams.put("function_module", function_type);
        webParams.put("trigger_position", payment_entry);
        // p_id and coupon_id are added only after dubPay has set them. Before the first dubPay the
        // URL has neither key, and after login the reload carries both.
        if (p_id != null) {
            webParams.put("p_id", p_id);
        }
        if (coupon_id != null) {
            webParams.put("coupon_id", coupon_id);
        }
        // The sign is computed over every other parameter and added last, so it does not cover
        // itself. The final URL is urlBase + "/Pay/AppNewPay?" + the sorted parameters.
        webParams.put("sign", UtilsUrlParam.mapToMD5UsePbeKey(webParams));
        return APPInfo.AppID.urlBase + "/Pay/AppNewPay?" + UtilsUrlParam.mapToString(webParams);
    }

    private void loadWebPage() {
        String payUrl = getPayUrl();
        Log.d(TAG, "loadWebPage: payUrl = " + payUrl);
        binding.payWeb.loadUrl(payUrl);
    }

    /**
     * Matches only host and scheme, ignoring case; port and path are not compared. With an "https"
     * base, the same host over "http" gives false. If urlBase has no host, every URL gives false.
     */
    private static boolean isPayPageUrl(String url) {
        Uri base = Uri.parse(String.valueOf(APPInfo.AppID.urlBase));
        Uri target = Uri.parse(url);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * @param isJumpPreAC 是否跳转到上个界面
     * @apiNote 处理状态异常
     */
    private void handleErrorStatus(boolean isJumpPreAC) {
        // Marks the user as logged out on the UI thread, then relaunches the pay flow through
        // JumpAcUtil with the original target and reporting values, and closes this instance.
        runOnUiThread(() -> {
            ViewModelHolder.get(PersonalViewModel.class).setLogin(false);
        });
        new UtilsToast(this, "账号状态异常，请重新登录").show(Toast.LENGTH_SHORT, Gravity.CENTER);
        JumpAcUtil.goAndJumpPayAc(this, finallyAcName, function_module, trigger_position);
        finish();
    }

    /**
     * @apiNote 支付弹窗UI
     */
    private void showPayDialog() {
        // The dialog is built once and cached. Its window is adjusted after the first show(), to
        // sit at the bottom at full screen width.
        if (payMoneyDialog == null) {
            payMoneyDialog = new AlertDialog.Builder(this).create();
            View view = getLayoutInflater().inflate(R.layout.new_pay_sure_dialog, null);
            payMoneyDialog.setView(view);
            payMoneyDialog.show();
            Window window = payMoneyDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            attributes.x = 0;
            attributes.y = 0;
            attributes.width = getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(attributes);
            initDialogViewAndClick(view);
            // The dialog cannot be dismissed by back or an outside tap; only the cancel or confirm
            // buttons close it. Both clear the field, so the next call builds it anew.
            payMoneyDialog.setCancelable(false);
            payMoneyDialog.setCanceledOnTouchOutside(false);
        }
        payMoneyDialog.show();
    }

    /**
     * @apiNote 修改UI，和按钮响应函数
     */
    private void initDialogViewAndClick(View dialogView) {
        // Fills the package name and price from the current fields, and wires the two channel rows
        // to set pt_id: WeChat sets "51", Alipay sets "53".
        dialogView.findViewById(R.id.iv_cancel_pay).setOnClickListener(v -> {
            if (payMoneyDialog != null) {
                payMoneyDialog.dismiss();
                payMoneyDialog = null;
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_pay_package)).setText(payment_package);
        ((TextView) dialogView.findViewById(R.id.tv_big_money)).setText(price);
        ImageView ivWcCheck = dialogView.findViewById(R.id.iv_wc_select);
        ImageView ivAlipayCheck = dialogView.findViewById(R.id.iv_alipay_select);
        dialogView.findViewById(R.id.tv_wc_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivWcCheck.setBackgroundResource(R.drawable.select);
                ivAlipayCheck.setBackgroundResource(R.drawable.unselect);
                pt_id = "51";
            }
        });
        dialogView.findViewById(R.id.tv_alipay_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivAlipayCheck.setBackgroundResource(R.drawable.select);
                ivWcCheck.setBackgroundResource(R.drawable.unselect);
                pt_id = "53";
            }
        });
        dialogView.findViewById(R.id.tv_pay_sure_btn).setOnClickListener(new View.OnClickListener() {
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
        //设置起始状态
        if (pt_id.equals("51")) {
            ivWcCheck.setBackgroundResource(R.drawable.select);
            ivAlipayCheck.setBackgroundResource(R.drawable.unselect);
            pt_id = "51";
        } else {
            ivAlipayCheck.setBackgroundResource(R.drawable.select);
            ivWcCheck.setBackgroundResource(R.drawable.unselect);
            pt_id = "53";
        }
    }

    /**
     * @apiNote 开始去支付
     */
    private void gotoPay() {
        // Payment needs a logged-in account; without one, the flow goes through handleErrorStatus,
        // which closes this screen.
        if (!BeanUserInfo.isSuccessLogin()) {
            //未登录，按账号状态异常处理
            handleErrorStatus(false);
            return;
        }
        showWaitingDialog();
        if (null == handlePayTask) {
            handlePayTask = new HandlePayTask();
        }
        // The order parameters come from the page's JSON plus the chosen channel and auto-renew
        // flag, so sendJSON must already be set by dubPay.
        String orderParams = UtilsUrlParam.makeHaveIsAutoOrderParams(sendJSON, pt_id, is_auto);
        if (pt_id.equals("51")) {
            // Set before launching WeChat, so onResume can tell that the return comes from
            // payment.
            AppAllSingConfig.isStartWXPay = true;//判断是否点击启动微信支付
            handlePayTask.wechatPayService(this, orderParams, payResult -> {
                // Only "success" and "cancel" are told apart; any other result is reported as a
                // failure.
                switch (payResult) {
                    case "success":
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
            // The Alipay callback treats every result except "success" as failure, including a
            // cancel.
            handlePayTask.zfbPayService(this, orderParams, payResult -> {
                if (payResult.equals("success")) {
                    paySuccessHandle();
                } else {
                    handleOtherStatus("支付失败");
                }
            });
        }
    }

    /**
     * @apiNote 显示等待中弹窗
     */
    private void showWaitingDialog() {
        // Any visible waiting dialog is closed and replaced by a new one, so only the newest is
        // held in the field.
        if (null != waiting && waiting.isShowing()) {
            waiting.dismiss();
        }
        waiting = new AlertDialog.Builder(this).create();
        View waitDialogView = getLayoutInflater().inflate(R.layout.pay_dialog, null);
        waiting.setView(waitDialogView);
        waiting.show();
        Window window = waiting.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.0f);
        attributes.x = 0;
        attributes.y = 0;
        // Centred, not dimmed, and 1/2.5 of the screen width; for example, 1080 px gives 432 px.
        // The dialog cannot be cancelled, so payment callbacks must dismiss it.
        attributes.width = (int) (getResources().getDisplayMetrics().widthPixels / 2.5);
        window.setAttributes(attributes);
        waiting.setCancelable(false);
        waiting.setCanceledOnTouchOutside(false);
        waiting.show();
    }

    /**
     * @apiNote 支付成功
     */
    private void paySuccessHandle() {
        // Runs on the JobExecutor, off the UI thread. Each call builds its own OkHttp client with
        // a 5 s connect and 10 s read timeout.
        JobExecutor.getInstance().execute(new JobExecutor.Task<Void>() {
            @Override
            public Void run() {
                //处理相关不在主线程进行的任务
                OrderInfo orderInfo = OrderInfo.getInstance();
                OkHttpClient okHttpClient = new OkHttpClient
                        .Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("o_id", orderInfo.getO_id());
                builder.add("package_name", ProServiceInfo.getInstance().getPack_name());
                Request request = new Request.Builder()
                        .url(APPInfo.AppID.urlBase + "/Index/WapAppUser/AppPaySuccess")
                        .post(builder.build())
                        .build();
                // The request body already holds o_id, so the order can be reset before sending
                // without changing this notice.
                orderInfo.resetOrder();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Timeouts and connection failures re-enqueue the same request with this
                        // same callback. Retries go on until a response arrives; any other kind of
                        // error ends in the failure toast.
                        if (e instanceof SocketTimeoutException) {
                            // 说明是超时原因
                            okHttpClient.newCall(call.request()).enqueue(this);
                            Log.d(TAG, "paySuccessHandle-onFailure: 超时异常");
                        } else if (e instanceof ConnectException) {
                            // 连接异常
                            okHttpClient.newCall(call.request()).enqueue(this);
                            Log.d(TAG, "paySuccessHandle-onFailure: 连接异常");
                        } else {
                            handleOtherStatus("通知后台失败，请检测网络");
                        }
                        // The flag is cleared after every failure, including each retried attempt.
                        AppAllSingConfig.isStartWXPay = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Success needs both code 200 and a "result" key. Any other reply
                            // shows the network toast. An unreadable body or bad JSON shows the
                            // restart toast.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 200 && jsonObject.has("result")) {
                                afterSuccessPay();
                            } else {
                                handleOtherStatus("通知后台失败，请检测网络");
                            }
                        } catch (Exception e) {
                            handleOtherStatus("刷新状态失败，请重启应用");
                        }
                        AppAllSingConfig.isStartWXPay = false;
                    }
                });
                return null;
            }
        });
    }

    /**
     * @param disposeMsg 提示消息
     * @apiNote 处理支付取消、失败等其他状态
     */
    private void handleOtherStatus(String disposeMsg) {
        // Called from payment callbacks and OkHttp threads, so the UI work is posted to the main
        // thread. It always clears the WeChat flag and the waiting dialog before showing the
        // message.
        runOnUiThread(() -> {
            //重置微信支付标记
            AppAllSingConfig.isStartWXPay = false;
            if (null != waiting) {
                waiting.dismiss();
                waiting = null;
            }
            new UtilsToast(PayVIPActivity.this, disposeMsg).show(Toast.LENGTH_SHORT, Gravity.CENTER, false);
        });
    }

    /**
     * @apiNote 支付成功后执行的任务
     */
    private void afterSuccessPay() {
        //刷新用户信息
        RetrofitOkHttp.getUserData(
                UtilsUrlParam.getGetUserDataParam(BeanUserInfo.getInstance().getU_id()),
                new IStatusCallback() {
                    // Runs once the user data has been refreshed. It reports the purchase with the
                    // stored module, entry, package and price, plus the refreshed account type,
                    // then opens the target screen if one was given and closes.
                    @Override
                    public void success() {
                        if (waiting != null) {
                            waiting.dismiss();
                            waiting = null;
                        }
                        new UtilsToast(PayVIPActivity.this, "支付成功").show(Toast.LENGTH_SHORT, Gravity.CENTER, true);
                        BeHaviorConfig.paySuccessBehavior(
                                MapBuilder.create()
                                        .put("function_module", function_module)
                                        .put("trigger_position", trigger_position)
                                        .put("payment_package", payment_package)
                                        .put("payment", price)
                                        .put("user_type", BeanUserInfo.getInstance().getP_type())
                                        .build());
                        if(finallyAcName != null){
                            try {
                                // finallyAcName is a class name taken from the "jumpActivity"
                                // extra and resolved by reflection. An unknown name is only
                                // logged, and finish() still runs.
                                startActivity(new Intent(PayVIPActivity.this, Class.forName(finallyAcName)));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (waiting != null) {
                            waiting.dismiss();
                            waiting = null;
                        }
                        new UtilsToast(PayVIPActivity.this, "刷新用户数据失败，请检测网络").show(Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
        );
    }

    /**
     * @apiNote 供WEB页面调用的支付接口
     */
    public final class NewAndroidToJs {
        /**
         * The WebView calls these methods on its own background thread, not the UI thread, so
         * dubPay hands its work to the UI thread.
         */
        @JavascriptInterface
        public void dubPay(String msg) {
            // Posts the work to the UI thread. p_id, price and p_package are required: a missing
            // key throws before payment starts. Fields assigned before the throw keep their new
            // values; for example, a msg without "price" still updates sendJSON and p_id.
            runOnUiThread(() -> {
                Log.d(TAG, "dubPay: msg = " + msg);
                try {
                    sendJSON = new JSONObject(msg);
                    //读取支付信息和价格
                    p_id = sendJSON.getString("p_id");
                    price = sendJSON.getString("price");
                    payment_package = sendJSON.getString("p_package");
                    // coupon_id is stored even when empty. Money and discount are read only for a
                    // non-empty id, and otherwise keep earlier values.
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
                    // pt_id and is_auto change only when present, so a value from an earlier call
                    // carries over to the next.
                    if (sendJSON.has("pt_id")) {
                        pt_id = sendJSON.getString("pt_id");
                    }
                    if (sendJSON.has("is_auto")) {
                        is_auto = sendJSON.getString("is_auto");
                    }
                    // When not logged in, no payment starts here. Login success reloads the page,
                    // and the page must call dubPay again.
                    if (BeanUserInfo.isSuccessLogin()) {
                        gotoPay();
                    } else {
                        startLoginAc();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Only starts login when there is no logged-in account; a logged-in user sees no effect.
         */
        @JavascriptInterface
        public void dubLogin() {
            if (BeanUserInfo.isSuccessLogin()) {
                //已登录，无需处理
            } else {
                //如果未登录，先去登录
                startLoginAc();
            }
        }
    }

    /**
     * Launches this screen with a function type and the entry "popup". No "jumpActivity" extra is
     * set, so after a successful payment the screen only finishes.
     */
    public static void sActivityCreatePayAc(Activity activity, String function_type) {
        Intent intent = new Intent(activity, PayVIPActivity.class);
        intent.putExtra("function_type", function_type);
        intent.putExtra("payment_entry", "popup");
        activity.startActivity(intent);
    }

}
