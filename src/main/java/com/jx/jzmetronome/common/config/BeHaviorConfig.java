package com.jx.jzmetronome.common.config;

import com.jx.jzmetronome.common.retrofit.utils.UtilBehaviorLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Behaviour logs of the pay screens.
 */
public class BeHaviorConfig {
    private static JSONObject trigger;

    /** Set by the screen that opens the pay page: the page-view log the pay page sends. */
    public static void setTrigger(JSONObject behavior) {
        trigger = behavior;
    }

    public static JSONObject getTrigger() {
        return trigger;
    }

    public static void paySuccessBehavior(Map<String, String> data) {
        try {
            UtilBehaviorLog.sendBehaviorLog(new JSONObject(data).put("event", "pay_success"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
