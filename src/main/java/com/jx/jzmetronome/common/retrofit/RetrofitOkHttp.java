/*
 * One Retrofit service over a shared OkHttpClient posts bodies to paths under
 * APPInfo.AppID.urlBase. It is rebuilt whenever urlBase differs from the base it was built for.
 * postForResult runs a call synchronously on the caller's thread, while getUserData enqueues one.
 * Both pass the response through result, which unwraps "result" or throws.
 */
package com.jx.jzmetronome.common.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.jx.jzmetronome.common.data.APPInfo;
import com.jx.jzmetronome.common.data.BeanUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Requests to the backend. Its answers are {"code":200,"result":{...}} on success and
 * {"code":..,"msg":".."} otherwise; callbacks run on the main thread.
 */
public class RetrofitOkHttp {
    private static final String USER_DATA = "Index/WapAppUser/AppUserData";
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * api and apiBase are only touched inside the synchronized post, so the service always matches
     * the base it records.
     */
    private static BackendApi api;
    private static String apiBase;

    interface BackendApi {
        @POST
        Call<ResponseBody> post(@Url String path, @Body RequestBody body);
    }

    /** Posts a body to a path under urlBase. */
    public static synchronized Call<ResponseBody> post(String path, RequestBody body) {
        // urlBase has to be set before any request, or building the base URL or the equals check
        // fails.
        if (api == null || !APPInfo.AppID.urlBase.equals(apiBase)) {
            apiBase = APPInfo.AppID.urlBase;
            api = new Retrofit.Builder()
                    .baseUrl(apiBase + "/")
                    .client(CLIENT)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(BackendApi.class);
        }
        return api.post(path, body);
    }

    /** Posts signed form parameters and answers the result; a refusal or failure throws. */
    public static JSONObject postForResult(String path, String params) throws IOException, JSONException {
        // execute blocks until the reply arrives, so this must not be called on the main thread.
        Response<ResponseBody> response = post(path, RequestBody.create(params, FORM)).execute();
        return result(response);
    }

    /** Asks the backend for the user and fills BeanUserInfo with it. */
    public static void getUserData(String params, IStatusCallback callback) {
        post(USER_DATA, RequestBody.create(params, FORM)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // BeanUserInfo is replaced only once result accepts the answer; a refused
                    // answer keeps the old user and reports error.
                    BeanUserInfo.getInstance().setUserInfo(result(response));
                    callback.success();
                } catch (IOException | JSONException e) {
                    callback.error(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.error(t.getMessage());
            }
        });
    }

    private static JSONObject result(Response<ResponseBody> response) throws IOException, JSONException {
        // A non-2xx response is still parsed from its error body, so the backend's msg can be
        // reported.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        JSONObject answer = new JSONObject(body == null ? "{}" : body.string());
        // {"code":200,"result":{"u_id":"7"}} returns {"u_id":"7"}, while
        // {"code":401,"msg":"expired"} throws "backend refused: expired". An empty body becomes
        // {}, code 0, and throws "backend refused: HTTP" followed by the status code.
        if (answer.optInt("code") != 200 || !answer.has("result")) {
            throw new IOException("backend refused: " + answer.optString("msg", "HTTP " + response.code()));
        }
        return answer.getJSONObject("result");
    }
}
