/*
 * Turns voice-assistant channel commands into player actions. onCreate registers a listener. Each
 * command opens PlayerActivity in live mode, stores a voice number on the application singleton
 * and posts an EventBusBean. Previous and next use -2 with code 300 and -3 with 301, and a numeric
 * change uses the number with 302. A name change first looks the name up in a cached channel list
 * built from the application's channel beans.
 */
package com.brivetor.media.service;

import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.xiri.AppService;
import com.brivetor.media.XjTvChannel;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.ChannelBean;
import com.brivetor.media.bean.EventBusBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.mvp.view.play.PlayerActivity;
import com.brivetor.media.util.TvChannelUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 讯飞语音服务
 */
public class XfVoiceService extends AppService {
    /**
     * 同步锁
     */
    private final Object sync = new Object();
    /**
     * 频道列表
     */
    private List<XjTvChannel> xjTvChannels;
    /**
     * 语音监听者
     */
    private TvLiveListener liveListener;

    @Override
    protected void onInit() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        liveListener = new TvLiveListener();
        setTVLiveListener(liveListener);
    }

    /**
     * 跳转到播放界面
     */
    private void startPlayActivity() {
        // The live play type is set before the activity launches; NEW_TASK is required because a
        // service has no activity task.
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 语音换台：打开播放界面并通过 EventBus 通知切换频道
     */
    private class TvLiveListener implements ITVLiveListener {

        @Override
        public void onPrevChannel() {
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(-2);
            EventBus.getDefault().post(new EventBusBean(300, null));
        }

        @Override
        public void onNextChannel() {
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(-3);
            EventBus.getDefault().post(new EventBusBean(301, null));
        }

        @Override
        public void onChangeChannel(int num) {
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(num);
            EventBus.getDefault().post(new EventBusBean(302, num));
        }

        @Override
        public void onChangeChannel(String name, String type) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // The list is built once outside the lock. Inside the lock it is rebuilt only while
            // null or empty, so later channel changes on the application are not picked up.
            if (xjTvChannels == null) {
                List<ChannelBean> channelBeans = TvApplication.getInstance().getChannelBeans();
                xjTvChannels = TvChannelUtil.toTvChannel(channelBeans);
            }
            synchronized (sync) {
                if (xjTvChannels == null || xjTvChannels.isEmpty()) {
                    List<ChannelBean> channelBeans = TvApplication.getInstance().getChannelBeans();
                    xjTvChannels = TvChannelUtil.toTvChannel(channelBeans);
                }
                if (!xjTvChannels.isEmpty()) {
                    int channelNo = -1;
                    // Names match case-insensitively and the first match wins; -1 marks no match.
                    for (XjTvChannel channel : xjTvChannels) {
                        if (channel != null && name.equalsIgnoreCase(channel.getName())) {
                            channelNo = channel.getNum();
                            break;
                        }
                    }
                    // A found channel behaves like onChangeChannel(int). An unknown name posts 304
                    // with the name and does not open the player. An empty list posts nothing.
                    if (channelNo != -1) {
                        startPlayActivity();
                        TvApplication.getInstance().setVoiceNum(channelNo);
                        EventBus.getDefault().post(new EventBusBean(302, channelNo));
                    } else {
                        EventBus.getDefault().post(new EventBusBean(304, name));
                    }
                }
            }
        }

        @Override
        public void onOpen() {

        }

    }

}
