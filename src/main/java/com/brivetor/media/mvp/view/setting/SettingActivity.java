/*
 * Shows a settings screen whose optional rows are turned on by intent extras. It fills the account
 * and expiry text from the preferences saved at login. Each checkbox change is written to
 * preferences immediately, so there is no save step on exit.
 */
package com.brivetor.media.mvp.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.util.SharedpreferencesUtil;

/**
 * 设置：各行仅在对应参数为 "true" 时显示
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.tv_system_setting)
    TextView tvSystemSetting;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.ly_live)
    LinearLayout lyLive;
    @BindView(R.id.cb_auto_start)
    CheckBox cbAutoStart;
    @BindView(R.id.cb_launch_home)
    CheckBox cbLaunchHome;
    @BindView(R.id.tv_expires)
    TextView tvExpires;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Intent intent = getIntent();
        // A row is shown only when its extra is exactly the string "true". A missing extra, "TRUE"
        // or "1" all hide it.
        show(tvSystemSetting, intent.getStringExtra("setting"));
        show(tvAccount, intent.getStringExtra("user"));
        show(lyLive, intent.getStringExtra("live"));
        show(tvExpires, intent.getStringExtra("expires"));
        // Account and expiry texts are filled whether or not their rows are visible.
        tvAccount.setText(getString(R.string.setting_account, read(SharedpreferencesUtil.VALUE_ACCOUNT)));
        tvExpires.setText(getString(R.string.setting_expires, read(SharedpreferencesUtil.VALUE_EXPIRES)));
        // Both switches default to on when nothing has been saved yet.
        cbAutoStart.setChecked(SharedpreferencesUtil.readBoolean(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LIVE_AUTO_START, true));
        cbLaunchHome.setChecked(SharedpreferencesUtil.readBoolean(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LAUNCH_HOME, true));
    }

    private void show(View view, String flag) {
        // Uses GONE rather than INVISIBLE, so hidden rows take up no space.
        view.setVisibility("true".equals(flag) ? View.VISIBLE : View.GONE);
    }

    private String read(String key) {
        // Every read uses the same KEY_IPTV_INFO store that login writes to.
        return SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, key);
    }

    @OnClick(R.id.tv_system_setting)
    public void onClickSystemSetting(View view) {
        // Opens the platform's own settings screen.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @OnCheckedChanged(R.id.cb_auto_start)
    public void onAutoStartChanged(boolean checked) {
        // Writes on every change, so the stored value tracks the box.
        SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LIVE_AUTO_START, checked);
    }

    @OnCheckedChanged(R.id.cb_launch_home)
    public void onLaunchHomeChanged(boolean checked) {
        SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LAUNCH_HOME, checked);
    }
}
