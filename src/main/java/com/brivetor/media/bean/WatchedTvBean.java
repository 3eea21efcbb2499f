/*
 * Watch record for one series; TvApplication stores these by id in a map kept in preferences.
 */
package com.brivetor.media.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集观看记录
 */
public class WatchedTvBean {
    private String id;
    private String name;
    /**
     * Starts empty, so a fresh record can be added to without a null check.
     */
    private List<String> playedCount = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<String> getPlayedCount() { return playedCount; }
    public void setPlayedCount(List<String> playedCount) { this.playedCount = playedCount; }
}
