/*
 * Layout and content of the home page's small window and sidebar, nested in HomeConfigBean.
 */
package com.brivetor.media.bean;

import java.util.List;

/**
 * 首页小窗口和侧栏；video_window 为 "off"、"on" 或 mp4 地址
 */
public class HomeWindowBean {
    private String sidebar;
    /**
     * up and lower are floats bounding the window vertically, in the same manner as the edges in
     * HomeConfigBean.NavigationColumn.
     */
    private float up;
    private float lower;
    private String video_window;
    /**
     * Tiles shown in the sidebar, in list order.
     */
    private List<HomeItemBean> sidebar_data;

    public String getSidebar() { return sidebar; }
    public void setSidebar(String sidebar) { this.sidebar = sidebar; }
    public float getUp() { return up; }
    public void setUp(float up) { this.up = up; }
    public float getLower() { return lower; }
    public void setLower(float lower) { this.lower = lower; }
    public String getVideo_window() { return video_window; }
    public void setVideo_window(String video_window) { this.video_window = video_window; }
    public List<HomeItemBean> getSidebar_data() { return sidebar_data; }
    public void setSidebar_data(List<HomeItemBean> sidebar_data) { this.sidebar_data = sidebar_data; }
}
