/*
 * A video-on-demand play record that extends PlayBean with the title id, description, type and the
 * current episode. setEpisode switches the record to another episode in place.
 */
package com.brivetor.media.bean;

/**
 * 点播记录；type：1 电影，2 剧集；count 为当前集名
 */
public class VideoTvBean extends PlayBean {
    private int id;
    private String title;
    private String info;
    private int type;
    private String count;
    /**
     * Flag the player reads to decide whether playback must start over; nothing here sets it.
     */
    private boolean needReStart;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public boolean isNeedReStart() { return needReStart; }
    public void setNeedReStart(boolean needReStart) { this.needReStart = needReStart; }

    // 把一集写入记录：集名成为 count 和 title，并带上它的播放信息
    public void setEpisode(MovieDetailBean.EpisodeBean episode) {
        // Only the listed fields change; num, url_udp, epg, id, type and info keep their previous
        // values.
        count = episode.getName();
        title = episode.getName();
        setUrl(episode.getUrl());
        setExecScriptId(episode.getExecScriptId());
        setExecSParams(episode.getExecSParams());
        setHeader(episode.getHeader());
        setPlavparameter(episode.getPlavparameter());
    }
}
