/*
 * Detail of one movie or series: id, name, description, type and an ordered episode list.
 * TvApplication.getNextEpisode walks that list in order and matches episodes by name.
 */
package com.brivetor.media.bean;

import java.util.List;

public class MovieDetailBean {
    private int id;
    private String name;
    private String info;
    private int type;
    private List<EpisodeBean> episodes;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<EpisodeBean> getEpisodes() { return episodes; }
    public void setEpisodes(List<EpisodeBean> episodes) { this.episodes = episodes; }

    /**
     * An episode adds no fields: its name is the episode label, and it carries its own play
     * address and parameters.
     */
    public static class EpisodeBean extends PlayBean {
    }
}
