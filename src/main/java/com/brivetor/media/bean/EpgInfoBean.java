/*
 * One program-guide entry that can itself be played: it adds a start and end, a title, a type code
 * and its own live number and addresses to the fields inherited from PlayBean.
 */
package com.brivetor.media.bean;

/**
 * 节目单条目；liveType：258 直播频道，257 回看节目，259 预约
 */
public class EpgInfoBean extends PlayBean {
    private long starttime;
    private long endtime;
    private String title;
    private int liveType;
    private int liveNum;
    /**
     * Second live address beside liveUrl, parallel to url and url_udp in PlayBean.
     */
    private String liveUrl;
    private String liveUrl_udp;

    public long getStarttime() { return starttime; }
    public void setStarttime(long starttime) { this.starttime = starttime; }
    public long getEndtime() { return endtime; }
    public void setEndtime(long endtime) { this.endtime = endtime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getLiveType() { return liveType; }
    public void setLiveType(int liveType) { this.liveType = liveType; }
    public int getLiveNum() { return liveNum; }
    public void setLiveNum(int liveNum) { this.liveNum = liveNum; }
    public String getLiveUrl() { return liveUrl; }
    public void setLiveUrl(String liveUrl) { this.liveUrl = liveUrl; }
    public String getLiveUrl_udp() { return liveUrl_udp; }
    public void setLiveUrl_udp(String liveUrl_udp) { this.liveUrl_udp = liveUrl_udp; }
}
