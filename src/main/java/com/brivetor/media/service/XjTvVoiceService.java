/*
 * Offers voice channel switching to other apps through the AIDL binder returned by onBind. Each
 * switch opens PlayerActivity in live mode, stores a voice number on the application singleton and
 * posts an EventBusBean. Previous sends -2 with code 300, next sends -3 with 301, and a number is
 * sent as given with 302. A name sends the matching channel's number with 302, or the name with
 * 304 when nothing matches. Name lookups and getPersonList share a cached channel list guarded by
 * one lock.
 */
package com.brivetor.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brivetor.media.IXjIptvAidlVoiceControlInterface;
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
 * 通过 AIDL 提供语音换台的服务
 */
public class XjTvVoiceService extends Service {

    /**
     * 同步锁
     */
    private final Object sync = new Object();

    /**
     * 频道列表
     */
    private List<XjTvChannel> xjTvChannels;
    /**
     * aidl接口
     */
    private IBinder binder = new IXjIptvAidlVoiceControlInterface.Stub() {
        @Override
        public void switchChannelByNum(int num) throws RemoteException {
            // Opening the player first, then storing the number, then posting matches the order
            // used by every other switch method here.
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(num);
            EventBus.getDefault().post(new EventBusBean(302, num));
        }

        @Override
        public void switchChannelByName(String name) throws RemoteException {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Binder calls can run concurrently on binder threads, so the cache is read and
            // rebuilt under sync. It is rebuilt only while null or empty, or when getPersonList
            // refreshes it.
            synchronized (sync) {
                if (xjTvChannels == null || xjTvChannels.isEmpty()) {
                    List<ChannelBean> channelBeans = TvApplication.getInstance().getChannelBeans();
                    xjTvChannels = TvChannelUtil.toTvChannel(channelBeans);
                }
                if (!xjTvChannels.isEmpty()) {
                    int channelNo = -1;
                    // Case-insensitive; with duplicate names the earlier channel wins, and -1
                    // means not found.
                    for (XjTvChannel channel : xjTvChannels) {
                        if (channel != null && name.equalsIgnoreCase(channel.getName())) {
                            channelNo = channel.getNum();
                            break;
                        }
                    }
                    // An unmatched name posts 304 without opening the player; an empty list posts
                    // nothing at all.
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
        public void switchPreChannel() throws RemoteException {
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(-2);
            EventBus.getDefault().post(new EventBusBean(300, null));
        }

        @Override
        public void switchNextChannel() throws RemoteException {
            startPlayActivity();
            TvApplication.getInstance().setVoiceNum(-3);
            EventBus.getDefault().post(new EventBusBean(301, null));
        }

        @Override
        public List<XjTvChannel> getPersonList() throws RemoteException {
            // Always rebuilds from the application's current channel beans and replaces the cache.
            // Calling it therefore refreshes what switchChannelByName matches against.
            synchronized (sync) {
                List<ChannelBean> channelBeans = TvApplication.getInstance().getChannelBeans();
                xjTvChannels = TvChannelUtil.toTvChannel(channelBeans);
                return xjTvChannels;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives this same binder instance.
        return binder;
    }

    /**
     * 跳转到播放界面
     */
    private void startPlayActivity() {
        TvApplication.getInstance().setPlayType(PlayType.PLAY_TYPE_LIVE.getValue());
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
