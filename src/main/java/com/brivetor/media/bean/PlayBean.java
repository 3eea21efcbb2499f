/*
 * Base for everything the player can play; ChannelBean, EpgInfoBean, EpisodeBean and VideoTvBean
 * extend it, and TvApplication hands channels out typed as PlayBean. As a BaseBean it is
 * Serializable and can be an adapter item.
 */
package com.brivetor.media.bean;

import com.brivetor.media.enmus.PlayType;

import java.util.Map;

/**
 * 可播放内容：频道号、名称、地址、EPG id、解析脚本、请求头和播放参数
 */
public class PlayBean extends BaseBean {
    /**
     * Channel number that TvApplication compares with tvNum and with a query's number; it defaults
     * to 0.
     */
    private int num;
    private String name;
    private String url;
    private String url_udp;
    private String epg;
    private String execScriptId;
    private String execSParams;
    private String header;
    /**
     * Extra player settings as string pairs; VideoTvBean.setEpisode copies this reference from an
     * episode.
     */
    private Map<String, String> plavparameter;
    /**
     * Each PlayType maps to one int value; see PlayType.
     */
    private PlayType playType;

    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrl_udp() { return url_udp; }
    public void setUrl_udp(String url_udp) { this.url_udp = url_udp; }
    public String getEpg() { return epg; }
    public void setEpg(String epg) { this.epg = epg; }
    public String getExecScriptId() { return execScriptId; }
    public void setExecScriptId(String execScriptId) { this.execScriptId = execScriptId; }
    public String getExecSParams() { return execSParams; }
    public void setExecSParams(String execSParams) { this.execSParams = execSParams; }
    public String getHeader() { return header; }
    public void setHeader(String header) { this.header = header; }
    public Map<String, String> getPlavparameter() { return plavparameter; }
    public void setPlavparameter(Map<String, String> plavparameter) { this.plavparameter = plavparameter; }
    public PlayType getPlayType() { return playType; }
    public void setPlayType(PlayType playType) { this.playType = playType; }
}
