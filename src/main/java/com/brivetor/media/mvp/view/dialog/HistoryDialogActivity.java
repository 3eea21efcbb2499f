/*
 * Builds a two-list picker: channels from the application's shared channel list on the left, and
 * on the right the programme guide fetched for whichever channel is selected. Moving the selection
 * reloads the guide. Clicking a channel or a programme finishes the activity with an EpgInfoBean
 * result under "epginfo". A programme click compares the programme's start and end against the
 * server time that came with the guide, so the result is live, review or booking. The guide fields
 * are replaced together on each successful answer, so a programme click refers to the channel
 * whose guide is on screen.
 */
package com.brivetor.media.mvp.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.base.BaseActivity;
import com.brivetor.media.bean.ChannelBean;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.net.service.HttpCallback;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.service.HttpResult;
import com.brivetor.media.util.DateUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 回看菜单：左边频道，右边所选频道的节目单
 * 返回 epginfo：liveType 258 直播，257 回看，259 预约
 */
public class HistoryDialogActivity extends BaseActivity {

    @BindView(R.id.lv_channel) ListView lvChannel;
    @BindView(R.id.lv_epg) ListView lvEpg;

    private List<ChannelBean> channelBeans;
    // the channel whose programmes are listed, with the answer's programmes and time
    private ChannelBean epgChannel;
    private List<EpgInfoBean> epgInfoBeans = new ArrayList<>();
    /**
     * Server time from the guide answer. It is compared directly with programme start and end
     * times, so it must share their units.
     */
    private long epgTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_dialog);
        channelBeans = TvApplication.getInstance().getChannelBeans();
        List<String> names = new ArrayList<>();
        // Stays 0 when the playing channel number is not in the list, so the first channel is
        // preselected.
        int nowIndex = 0;
        int nowNum = TvApplication.getInstance().getNowPlayBean().getNum();
        for (int i = 0; i < channelBeans.size(); i++) {
            names.add(channelBeans.get(i).getNum() + "  " + channelBeans.get(i).getName());
            // Matches by channel number; if several channels share it, the last one wins.
            if (channelBeans.get(i).getNum() == nowNum) {
                nowIndex = i;
            }
        }
        lvChannel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A selection change only loads the guide, while a click on the same list returns that
        // channel as a live result.
        lvChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadEpg(channelBeans.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                back(liveBean(channelBeans.get(position)));
            }
        });
        lvEpg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EpgInfoBean bean = epgInfoBeans.get(position);
                // A programme running at server time is returned as the live channel, not as a
                // review. Both bounds are inclusive: with start 1000, end 2000 and server time
                // 2000, the programme counts as live.
                if (bean.getStarttime() <= epgTime && epgTime <= bean.getEndtime()) {
                    back(liveBean(epgChannel));
                    return;
                }
                // ended: the review programme with its url; else still to come: booking
                bean.setLiveType(bean.getEndtime() < epgTime ? 257 : 259);
                // The bean is tagged with the channel that produced the shown guide, which may
                // differ from the row currently selected on the left.
                bean.setLiveNum(epgChannel.getNum());
                bean.setName(epgChannel.getName());
                back(bean);
            }
        });
        // The guide for the preselected channel is requested directly, so the right-hand list is
        // filled when the screen opens.
        lvChannel.setSelection(nowIndex);
        loadEpg(channelBeans.get(nowIndex));
    }

    /**
     * Requests the guide for one channel. On a zero result code it stores the channel, programmes
     * and server time together and rebuilds the right-hand list. A non-zero code or a failure
     * shows a toast and leaves the previous guide in place. Answers are not matched to requests,
     * so when the selection moves quickly, the last answer to arrive is the one shown.
     */
    private void loadEpg(final ChannelBean channelBean) {
        HttpMethod.getInstance().get("api/epg?epg=" + channelBean.getEpg(), new TypeToken<HttpResult<List<EpgInfoBean>>>() {}.getType(), new HttpCallback<HttpResult<List<EpgInfoBean>>>() {
            @Override
            public void onSuccess(HttpResult<List<EpgInfoBean>> result) {
                // Code 0 means success; any other code shows the server message instead.
                if (result.getCode() != 0) {
                    showToast(result.getMsg());
                    return;
                }
                epgChannel = channelBean;
                epgInfoBeans = result.getData();
                epgTime = result.getTime();
                List<String> titles = new ArrayList<>();
                for (EpgInfoBean bean : epgInfoBeans) {
                    // Each row is the start time as HH:mm followed by the title, for example
                    // "20:30  News".
                    titles.add(DateUtil.timestampToString(bean.getStarttime(), "HH:mm") + "  " + bean.getTitle());
                }
                lvEpg.setAdapter(new ArrayAdapter<>(HistoryDialogActivity.this, android.R.layout.simple_list_item_1, titles));
            }

            @Override
            public void onFail(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Copies the channel's playback fields into a new bean typed 258, the live value. No programme
     * times are set.
     */
    private EpgInfoBean liveBean(ChannelBean channelBean) {
        EpgInfoBean bean = new EpgInfoBean();
        bean.setLiveType(258);
        bean.setLiveNum(channelBean.getNum());
        bean.setLiveUrl(channelBean.getUrl());
        bean.setLiveUrl_udp(channelBean.getUrl_udp());
        bean.setName(channelBean.getName());
        bean.setEpg(channelBean.getEpg());
        bean.setExecScriptId(channelBean.getExecScriptId());
        bean.setExecSParams(channelBean.getExecSParams());
        bean.setHeader(channelBean.getHeader());
        bean.setPlavparameter(channelBean.getPlavparameter());
        return bean;
    }

    /**
     * Hands the bean back under the epginfo key with RESULT_OK, then closes the picker.
     */
    private void back(EpgInfoBean bean) {
        setResult(RESULT_OK, new Intent().putExtra("epginfo", bean));
        finish();
    }
}
