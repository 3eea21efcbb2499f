/*
 * Runs GET requests asynchronously against a base URL and turns each answer into a typed object
 * with Gson. OkHttp calls back on its own thread, so results and failures are posted to a
 * main-thread handler before the caller's callback runs. That is why callbacks can touch views
 * directly. The base URL is read from preferences on each request, so a changed value takes effect
 * at the next call.
 */
package com.brivetor.media.net.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.SharedpreferencesUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpMethod {
    /**
     * One shared instance, created on first use, holds the client and handler for the whole app.
     */
    private static HttpMethod instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpMethod getInstance() {
        if (instance == null) {
            instance = new HttpMethod();
        }
        return instance;
    }

    /**
     * A saved base URL overrides the built-in resource; an empty or missing one falls back to it.
     * Paths are appended directly, so the base must end with a slash for a path such as api/menu.
     */
    public String getBaseUrl() {
        TvApplication app = TvApplication.getInstance();
        String url = SharedpreferencesUtil.readString(app, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_BASE_URL);
        return TextUtils.isEmpty(url) ? app.getString(R.string.base_url) : url;
    }

    public <T> void get(String path, final Type type, final HttpCallback<T> cb) {
        Request request = new Request.Builder().url(getBaseUrl() + path).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(cb, "网络错误：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer closes the response and reports the HTTP code, for example
                // "请求失败：404".
                if (!response.isSuccessful()) {
                    response.close();
                    fail(cb, "请求失败：" + response.code());
                    return;
                }
                // Parsing runs on the OkHttp thread, and reading the body as a string also closes
                // it. An unparsable or empty body gives null, which is reported as a parse failure
                // rather than a success.
                final T t = (T) GsonFormatUtil.formatJson(response.body().string(), type);
                if (t == null) {
                    fail(cb, "数据解析失败");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(t);
                    }
                });
            }
        });
    }

    /**
     * Posts the failure so that onFail, like onSuccess, runs on the main thread.
     */
    private void fail(final HttpCallback<?> cb, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(msg);
            }
        });
    }
}
