/*
 * Lists installed apps with check boxes, pre-checks the packages named in the customjson extra,
 * and caps how many can be checked at customCount. The selection exists only as the ListView's
 * check state. On back, checked rows are mapped by position to package names and posted as an
 * EventBusBean of type 200 before the activity finishes.
 */
package com.brivetor.media.mvp.view.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.AppInfoBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.ApkUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义首页应用：最多选择 customCount 个，返回时通知首页
 */
public class CustomActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_apps)
    ListView lvApps;

    private List<AppInfoBean> apps;
    private int customCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // Defaults to 0 when the extra is missing; every new check is then undone.
        customCount = getIntent().getIntExtra("customCount", 0);
        tvTitle.setText(getString(R.string.custom_title, customCount));
        // Can be null, so the pre-check loop tests it before use.
        List<String> chosen = (List<String>) GsonFormatUtil.formatJson(getIntent().getStringExtra("customjson"), new TypeToken<List<String>>() {}.getType());
        apps = ApkUtil.getPackages(this, getPackageName());
        List<String> names = new ArrayList<>();
        for(AppInfoBean app : apps) {
            names.add(app.getName());
        }
        lvApps.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvApps.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Rows line up with apps because names was built in the same order, so index i is both the
        // row and the app.
        for(int i = 0; i < apps.size(); i++) {
            if(chosen != null && chosen.contains(apps.get(i).getPackageName())) {
                lvApps.setItemChecked(i, true);
            }
        }
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView updates its check state before calling this listener, so the count
                // already includes the new tick. With customCount 3 and three apps checked,
                // ticking a fourth gives 4 > 3, so it is unchecked again.
                if(lvApps.isItemChecked(position) && lvApps.getCheckedItemCount() > customCount) {
                    lvApps.setItemChecked(position, false);
                    showToast("最多只能选择" + customCount + "个应用");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        List<String> packages = new ArrayList<>();
        // Row i maps to apps.get(i), the same alignment used when pre-checking.
        for(int i = 0; i < apps.size(); i++) {
            if(lvApps.isItemChecked(i)) {
                packages.add(apps.get(i).getPackageName());
            }
        }
        EventBus.getDefault().post(new EventBusBean(200, packages));
        finish();
    }
}
