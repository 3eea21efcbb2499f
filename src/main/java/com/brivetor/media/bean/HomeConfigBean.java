/*
 * Home page configuration: title, logo, background, feature switches held as strings, the focus
 * colour, a custom count, and nested window and navigation bar settings. The feature flags are
 * strings rather than booleans, so readers compare text, as TvApplication.isLive does.
 */
package com.brivetor.media.bean;

/**
 * 首页配置；live/setting/user/expires 取 "true"/"false"，checked 为焦点颜色
 */
public class HomeConfigBean {
    private String title;
    /**
     * If Gson fills this class, it matches field names by default, so renaming an underscored
     * field such as this one would leave it unset.
     */
    private String logo_url;
    private String background;
    /**
     * TvApplication.isLive treats only the exact value "true" as on.
     */
    private String live;
    private String setting;
    private String user;
    private String expires;
    /**
     * Used as a colour string in the same form HomeMenuAdapter passes to Color.parseColor.
     */
    private String checked;
    private int custom;
    /**
     * Null when the config has no window section.
     */
    private HomeWindowBean window;
    private NavigationColumn navigation_column;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLogo_url() { return logo_url; }
    public void setLogo_url(String logo_url) { this.logo_url = logo_url; }
    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public String getLive() { return live; }
    public void setLive(String live) { this.live = live; }
    public String getSetting() { return setting; }
    public void setSetting(String setting) { this.setting = setting; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getExpires() { return expires; }
    public void setExpires(String expires) { this.expires = expires; }
    public String getChecked() { return checked; }
    public void setChecked(String checked) { this.checked = checked; }
    public int getCustom() { return custom; }
    public void setCustom(int custom) { this.custom = custom; }
    public HomeWindowBean getWindow() { return window; }
    public void setWindow(HomeWindowBean window) { this.window = window; }
    public NavigationColumn getNavigation_column() { return navigation_column; }
    public void setNavigation_column(NavigationColumn navigation_column) { this.navigation_column = navigation_column; }

    /**
     * 底部导航栏：背景图和四边位置（屏幕比例）
     */
    public static class NavigationColumn {
        /**
         * The four edges are named left, up, right and lower; each is a fraction of the screen
         * rather than a pixel count.
         */
        private String column_background;
        private float left;
        private float up;
        private float right;
        private float lower;

        public String getColumn_background() { return column_background; }
        public void setColumn_background(String column_background) { this.column_background = column_background; }
        public float getLeft() { return left; }
        public void setLeft(float left) { this.left = left; }
        public float getUp() { return up; }
        public void setUp(float up) { this.up = up; }
        public float getRight() { return right; }
        public void setRight(float right) { this.right = right; }
        public float getLower() { return lower; }
        public void setLower(float lower) { this.lower = lower; }
    }
}
