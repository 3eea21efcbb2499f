/*
 * Shows installed apps by name, taken from ApkUtil.getPackages with this app's own package name
 * passed in, and launches the tapped app by its package name.
 */
package com.brivetor.media.mvp.view.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.util.ApkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部应用：点击打开
 */
public class MoreAppsActivity extends BaseActivity {

    @BindView(R.id.lv_apps)
    ListView lvApps;

    private List<AppInfoBean> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        apps = ApkUtil.getPackages(this, getPackageName());
        // Names are added in apps order, so a list position indexes straight into apps.
        List<String> names = new ArrayList<>();
        for(AppInfoBean app : apps) {
            names.add(app.getName());
        }
        lvApps.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the plain adapter built from names, so it maps directly
                // to the app at that index.
                ApkUtil.startActivityByPackageName(MoreAppsActivity.this, apps.get(position).getPackageName());
            }
        });
    }
}
