/*
 * Resolves a playable stream address for a channel. It either returns the given URL unchanged, or
 * fetches a script from the backend, runs it with the given parameters and parses the output into
 * a CUSJScriptResultBean. Results and errors reach the caller only through JScriptListener.
 */
package com.brivetor.media.util;

import android.text.TextUtils;

import com.brivetor.media.net.js.UrlFetch;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.mediaplayer.CUSJScriptResultBean;
import com.brivetor.mediaplayer.RhinoRunner;

public class P2pUtil {
    public static String parseStreamUrl(String url) {
        return url;
    }

    // fetches the channel's script, runs it and hands the result over on this worker thread
    public static void parseStreamUrlByScript(final String execScriptId, final String execSParams, final JScriptListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // The script comes from api/script under HttpMethod's base URL, with the
                    // script id as the query parameter.
                    String script = UrlFetch.httpGet(HttpMethod.getInstance().getBaseUrl() + "api/script?id=" + execScriptId, null);
                    result = RhinoRunner.runJsFromString(script, execSParams);
                } catch (Exception e) {
                    // e.g. a body that is not Base64
                    listener.onFail("脚本执行失败：" + e.getMessage());
                    return;
                }
                // A null result, or one starting with "error:", counts as failure, as does parsed
                // output with an empty URL below. Each failure path returns right after onFail, so
                // onSuccess is not reached.
                if (result == null || result.startsWith("error:")) {
                    listener.onFail("脚本执行失败：" + result);
                    return;
                }
                CUSJScriptResultBean bean = (CUSJScriptResultBean) GsonFormatUtil.formatJson(result, CUSJScriptResultBean.class);
                if (bean == null || TextUtils.isEmpty(bean.getURL())) {
                    listener.onFail("未解析到播放地址：" + result);
                    return;
                }
                listener.onSuccess(bean);
            }
        }).start();
    }

    public interface JScriptListener {
        void onSuccess(CUSJScriptResultBean bean);

        void onFail(String msg);
    }
}
