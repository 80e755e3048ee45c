/*
 * Posts one behaviour event as a JSON body to the backend's log path and does not wait. The reply
 * is only written to the Android log and is never parsed or retried.
 */
package com.jx.jzmetronome.common.retrofit.utils;

import android.util.Log;

import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends behaviour logs to the backend; a lost log is only logged.
 */
public class UtilBehaviorLog {
    private static final String TAG = "UtilBehaviorLog";

    public static void sendBehaviorLog(JSONObject behavior) {
        RequestBody body = RequestBody.create(behavior.toString(), MediaType.get("application/json"));
        RetrofitOkHttp.post("Index/Behavior/AppLog", body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP status counts as sent; a backend refusal shows only as the logged code.
                Log.d(TAG, "sent " + behavior + ": HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "not sent " + behavior, t);
            }
        });
    }
}
