package com.jx.jzmetronome.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.router.core.Router;
import com.jx.jzmetronome.common.config.LoginConfig;
import com.jx.jzmetronome.module_pay.pay.PayVIPActivity;

public class JumpAcUtil {
    /**
     * Sends the user to login; after login the VIP centre opens again with the same jump class,
     * function and trigger.
     */
    public static void goAndJumpPayAc(Activity activity, String finallyAcName, String function_module,
                                      String trigger_position) {
        Context app = activity.getApplicationContext();
        LoginConfig.setILoginBehavior(() -> app.startActivity(new Intent(app, PayVIPActivity.class)
                .putExtra("jumpActivity", finallyAcName)
                .putExtra("function_type", function_module)
                .putExtra("payment_entry", trigger_position)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        Router.request("/login/LoginActivity").build().navigation(activity);
    }
}
