/*
 * Runs JavaScript through the Rhino engine and returns the string form of the script's main
 * function, called with a channel id. The script text comes either from an assets file or from a
 * Base64 string, and both paths rewrite a package prefix in the text before passing it to runJs.
 * Failures inside runJs and runJsFromAssets are not thrown. They come back as a string starting
 * with "error: " followed by the message, so callers must check the returned text.
 */
package com.brivetor.mediaplayer;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ywl5320.wlmedia.log.WlLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

public class RhinoRunner {

    private static final String TAG = "JS";

    /**
     * 读取 assets 中的 JS 文件，替换包名后执行
     */
    public static String runJsFromAssets(Activity activity, String fileName, String channelId) {
        try {
            // 1. 读取 assets 文件
            InputStream is = activity.getAssets().open(fileName);
            // This reader uses the platform default charset, whereas runJsFromString decodes its
            // bytes explicitly as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsCode = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Re-adding the newline that readLine strips keeps line comments ending where they
                // did and keeps Rhino's error line numbers matching the file.
                jsCode.append(line).append("\n");
            }
            reader.close();

            // 2. 替换包名
            String finalJsCode = jsCode.toString()
                    // java.lang.js.engine → com.brivetor.mediaplayer
                    .replace("java.lang.js.engine", "com.brivetor.mediaplayer");

            // 3. 执行 JS
            return runJs(finalJsCode, channelId);

        } catch (Exception e) {
            Log.e(TAG, "读取JS失败: " + e.getMessage());
            return "error: " + e.getMessage();
        }
    }

    public static String runJsFromString(String shellBase64, String channelId) {
        // Null or empty input returns null rather than an "error: " string, so callers face two
        // kinds of failure result.
        if (TextUtils.isEmpty(shellBase64)) {
            return null;
        }
        // Input that is not valid Base64 makes decode throw IllegalArgumentException out of this
        // method, because only runJs catches exceptions.
        byte[] shellBytes = Base64.decode(shellBase64, Base64.NO_WRAP);
        String shellStr = new String(shellBytes, StandardCharsets.UTF_8);
        shellStr = shellStr.replace("java.lang.js.engine", "com.brivetor.media.net.js");
        WlLog.d("shell is:" + shellStr);
        return runJs(shellStr, channelId);
    }

    /**
     * 执行 JS 代码
     */
    private static String runJs(String jsCode, String params) {
        Context context = null;
        try {
            // enterContext binds a context to the current thread; the Context.exit in finally must
            // pair with it, or the thread keeps the context.
            context = ContextFactory.getGlobal().enterContext();
            // Level -1 makes Rhino interpret the script instead of generating JVM bytecode, which
            // Android cannot load at run time.
            context.setOptimizationLevel(-1); // 解释模式
            ScriptableObject scope = context.initStandardObjects();

            // 传递参数
            ScriptableObject.putProperty(scope, "channelId", Context.javaToJS(params, scope));

            // 加载 JS
            context.evaluateString(scope, jsCode, "script", 1, null);

            // 执行函数
            Object result = context.evaluateString(scope, "main(channelId);", "call", 1, null);
            // Context.toString applies JavaScript conversion, so an undefined result gives
            // "undefined" and a numeric 3 gives "3".
            String res = Context.toString(result);
            Log.d(TAG, "执行结果：" + res);
            return res;

        } catch (Exception e) {
            Log.e(TAG, "执行出错：" + e.getMessage());
            return "error: " + e.getMessage();
        } finally {
            // The null check skips exit when enterContext itself threw, since in that case no
            // context was entered.
            if (context != null) {
                Context.exit();
            }
        }
    }
}
