/*
 * Holds process-wide state that activities reach through the static instance set in onCreate: the
 * home configuration and menu, the channel list, the play type, the current channel number, a
 * one-shot voice channel number, the current movie detail and a last-play JSON string. Channel
 * switching reads the channel list and moves tvNum through getPlayBean and getNowPlayBean. Watch
 * records are not kept in memory: they live as a JSON map in shared preferences that is read on
 * every lookup and rewritten whole on every save.
 */
package com.brivetor.media.application;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.brivetor.media.bean.ChannelBean;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.bean.WatchedTvBean;
import com.brivetor.media.enmus.PlayType;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.brivetor.media.util.SharedpreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局状态：登录后加载的配置、菜单、频道，当前播放类型和频道号
 */
public class TvApplication extends Application {

    /**
     * Full generic type of the id-to-record map, so Gson can build and write it without losing the
     * value type.
     */
    private static final Type WATCHED_TYPE = new TypeToken<Map<String, WatchedTvBean>>() {}.getType();
    /**
     * Null until onCreate runs; every getInstance caller depends on the application having been
     * created first.
     */
    private static TvApplication instance;

    private boolean init = false;
    private boolean start = false;
    private boolean home = false;
    private HomeConfigBean homeConfigBean;
    private HomeMenuBean homeMenuBean;
    private List<ChannelBean> channelBeans = new ArrayList<>();
    private String miniVideo;
    private PlayType playType = PlayType.PLAY_TYPE_LIVE;
    private int tvNum = 0;
    /**
     * -1 means no channel number is waiting from voice input.
     */
    private int voiceNum = -1;
    private String lastPlayInfoJson;
    private MovieDetailBean movieDetailBean;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TvApplication getInstance() {
        return instance;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public boolean isLive() {
        // Only the exact string "true" counts; null, "TRUE" or a missing config all give false.
        return homeConfigBean != null && "true".equals(homeConfigBean.getLive());
    }

    public boolean isLaunchHome() {
        // Defaults to true when the preference has never been written.
        return SharedpreferencesUtil.readBoolean(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LAUNCH_HOME, true);
    }

    public HomeConfigBean getHomeConfigBean() {
        return homeConfigBean;
    }

    public void setHomeConfigBean(HomeConfigBean homeConfigBean) {
        this.homeConfigBean = homeConfigBean;
    }

    public HomeMenuBean getHomeMenuBean() {
        return homeMenuBean;
    }

    public void setHomeMenuBean(HomeMenuBean homeMenuBean) {
        this.homeMenuBean = homeMenuBean;
    }

    public List<ChannelBean> getChannelBeans() {
        return channelBeans;
    }

    public void setChannelBeans(List<ChannelBean> channelBeans) {
        // Null becomes an empty list, so the channel loops below can run without a null check.
        this.channelBeans = channelBeans == null ? new ArrayList<ChannelBean>() : channelBeans;
    }

    public String getMiniVideo() {
        return miniVideo;
    }

    public void setMiniVideo(String miniVideo) {
        this.miniVideo = miniVideo;
    }

    public PlayType getPlayType() {
        return playType;
    }

    public void setPlayType(int value) {
        // The loop finds the constant whose value matches; for an unknown value such as 5 none
        // matches and playType keeps its previous value.
        for (PlayType type : PlayType.values()) {
            if (type.getValue() == value) {
                playType = type;
            }
        }
    }

    public int getTvNum() {
        return tvNum;
    }

    public void setTvNum(int tvNum) {
        this.tvNum = tvNum;
    }

    /**
     * 语音留下的频道号只交出一次，取出后复位为 -1
     */
    public int getVoiceNum() {
        int num = voiceNum;
        voiceNum = -1;
        return num;
    }

    public void setVoiceNum(int voiceNum) {
        this.voiceNum = voiceNum;
    }

    /**
     * 找到频道号为 query.getNum() 的频道，按列表顺序移动 step 个位置，设为当前频道；
     * 频道号不存在或超出列表时返回 null
     */
    public PlayBean getPlayBean(PlayBean query, int step) {
        // Example with channel numbers [1, 5, 9] and a query number of 5: step 1 gives index 2 and
        // returns channel 9, with tvNum set to 9; step 2 gives index 3 and returns null, leaving
        // tvNum unchanged. Only the first channel carrying the number is used.
        for (int i = 0; i < channelBeans.size(); i++) {
            if (channelBeans.get(i).getNum() == query.getNum()) {
                int index = i + step;
                if (index < 0 || index >= channelBeans.size()) {
                    return null;
                }
                ChannelBean channelBean = channelBeans.get(index);
                tvNum = channelBean.getNum();
                return channelBean;
            }
        }
        return null;
    }

    public PlayBean getNowPlayBean() {
        // Returns the first channel whose number equals tvNum.
        for (ChannelBean channelBean : channelBeans) {
            if (channelBean.getNum() == tvNum) {
                return channelBean;
            }
        }
        if (channelBeans.isEmpty()) {
            return null;
        }
        // 没有当前频道时第一个频道成为当前频道，换台从它开始
        tvNum = channelBeans.get(0).getNum();
        return channelBeans.get(0);
    }

    public String getLastPlayInfoJson() {
        return lastPlayInfoJson;
    }

    public void setLastPlayInfoJson(String lastPlayInfoJson) {
        this.lastPlayInfoJson = lastPlayInfoJson;
    }

    public MovieDetailBean getMovieDetailBean() {
        return movieDetailBean;
    }

    public void setMovieDetailBean(MovieDetailBean movieDetailBean) {
        this.movieDetailBean = movieDetailBean;
    }

    /**
     * 当前影片中名为 count 的一集之后的一集，最后一集之后为 null
     */
    public MovieDetailBean.EpisodeBean getNextEpisode(String count) {
        if (movieDetailBean == null) {
            return null;
        }
        List<MovieDetailBean.EpisodeBean> episodes = movieDetailBean.getEpisodes();
        // The bound stops one short of the end, so the last episode is never matched. For episodes
        // [E1, E2, E3], "E2" gives E3 while "E3" or an unknown name gives null.
        for (int i = 0; i < episodes.size() - 1; i++) {
            if (episodes.get(i).getName().equals(count)) {
                return episodes.get(i + 1);
            }
        }
        return null;
    }

    // 观看记录以 id -> WatchedTvBean 的 JSON 保存在偏好设置中
    private Map<String, WatchedTvBean> readWatchedTvs() {
        Map<String, WatchedTvBean> map = (Map<String, WatchedTvBean>) GsonFormatUtil.formatJson(
                SharedpreferencesUtil.readString(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_WATCHED), WATCHED_TYPE);
        // A missing or unparsed preference gives a fresh empty map, so callers can read from it
        // and add to it.
        return map == null ? new HashMap<String, WatchedTvBean>() : map;
    }

    public WatchedTvBean getWatchedTvs(String id) {
        return readWatchedTvs().get(id);
    }

    public void setWatchedTvs(WatchedTvBean watchedTvBean) {
        Map<String, WatchedTvBean> map = readWatchedTvs();
        // A record with the same id replaces the stored one.
        map.put(watchedTvBean.getId(), watchedTvBean);
        // The whole map is serialized and written back, so the cost of each save grows with the
        // number of records.
        SharedpreferencesUtil.write(this, SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_WATCHED,
                GsonFormatUtil.toJson(map, WATCHED_TYPE));
    }
}
