/*
 * Signs in with an account and password, then chains four requests: login, config, menu and
 * channels. Each request starts only from the previous one's success callback. Every answer is
 * stored on the application object. Only after the channel list arrives is the app marked
 * initialised and the home screen opened, and this screen finished. Saved credentials trigger an
 * automatic login on creation. A request failure shows a toast and stops the chain, leaving this
 * screen open for a retry that starts again from login.
 */
package com.brivetor.media.mvp.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.newiptv.activity.VideoHomeActivity;
import com.google.gson.reflect.TypeToken;
import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.ChannelBean;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.net.service.HttpCallback;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.service.HttpResult;
import com.brivetor.media.util.SharedpreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 登录页（启动页）：登录后依次加载配置、菜单、频道，再进入首页
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_password)
    EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        String account = SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_ACCOUNT);
        String password = SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_PASSWORD);
        // Both saved values must be present to skip the form. The fields are filled first because
        // login() reads the credentials from them.
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
            login();
        }
    }

    @OnClick(R.id.btn_login)
    public void onClickLogin(View view) {
        login();
    }

    private void login() {
        final String account = etAccount.getText().toString();
        final String password = etPassword.getText().toString();
        // Empty input is rejected locally and never reaches the server.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast("请输入账号和密码");
            return;
        }
        // Both values are URL-encoded, so characters such as & or = cannot break the query; for
        // example, a&b becomes a%26b.
        String path = "api/login?account=" + encode(account) + "&password=" + encode(password);
        HttpMethod.getInstance().get(path, new TypeToken<HttpResult<Map<String, String>>>() {}.getType(), new HttpCallback<HttpResult<Map<String, String>>>() {
            @Override
            public void onSuccess(HttpResult<Map<String, String>> result) {
                // A non-zero login code shows the server message and stops before anything is
                // saved or the next request starts.
                if(result.getCode() != 0) {
                    showToast(result.getMsg());
                    return;
                }
                // Credentials are saved only after a successful login, which is what enables the
                // automatic login on the next start.
                SharedpreferencesUtil.write(LoginActivity.this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_ACCOUNT, account);
                SharedpreferencesUtil.write(LoginActivity.this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_PASSWORD, password);
                // expires and mini_video are read from the data map; a missing key yields null.
                SharedpreferencesUtil.write(LoginActivity.this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_EXPIRES, result.getData().get("expires"));
                TvApplication.getInstance().setMiniVideo(result.getData().get("mini_video"));
                loadConfig();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    private void loadConfig() {
        HttpMethod.getInstance().get("api/config", new TypeToken<HttpResult<HomeConfigBean>>() {}.getType(), new HttpCallback<HttpResult<HomeConfigBean>>() {
            @Override
            public void onSuccess(HttpResult<HomeConfigBean> result) {
                TvApplication.getInstance().setHomeConfigBean(result.getData());
                loadMenu();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    private void loadMenu() {
        // The menu answer is parsed straight into HomeMenuBean rather than wrapped in HttpResult,
        // so no code or message is available here.
        HttpMethod.getInstance().get("api/menu", HomeMenuBean.class, new HttpCallback<HomeMenuBean>() {
            @Override
            public void onSuccess(HomeMenuBean homeMenuBean) {
                TvApplication.getInstance().setHomeMenuBean(homeMenuBean);
                loadChannels();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    private void loadChannels() {
        HttpMethod.getInstance().get("api/channels", new TypeToken<HttpResult<List<ChannelBean>>>() {}.getType(), new HttpCallback<HttpResult<List<ChannelBean>>>() {
            @Override
            public void onSuccess(HttpResult<List<ChannelBean>> result) {
                TvApplication.getInstance().setChannelBeans(result.getData());
                // The init flag is set only once config, menu and channels are all stored, and
                // before the home screen starts.
                TvApplication.getInstance().setInit(true);
                startActivity(new Intent(LoginActivity.this, VideoHomeActivity.class));
                // Finishing removes this screen from the back stack, so back from home does not
                // return here.
                finish();
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Encodes as UTF-8 for use as a query value. Java always supports UTF-8, so the catch only
     * returns the text unchanged in theory.
     */
    private String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
