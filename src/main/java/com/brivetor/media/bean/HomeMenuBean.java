/*
 * Wraps the home menu response, where data holds the menu list. Each Menu gives a type, label,
 * target address and icon, and an app menu carries an App naming its package and download address.
 * Menu also has two runtime-only fields that HomeMenuAdapter reads to draw the row.
 */
package com.brivetor.media.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public class HomeMenuBean {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private List<Menu> menus;

        public List<Menu> getMenus() { return menus; }
        public void setMenus(List<Menu> menus) { this.menus = menus; }
    }

    /**
     * 菜单项；type：live、video、projection、app、custom、allapp，本机应用为 cusapp
     */
    public static class Menu extends BaseBean {
        private String type;
        private String name;
        private String url;
        private String icon;
        /**
         * Present for app menus; may be null for other types.
         */
        private App app;
        /**
         * transient keeps progress and drawable out of Java serialization and, by Gson's default,
         * out of JSON, so a copied or parsed Menu starts with 0 and null.
         */
        private transient int progress;
        private transient Drawable drawable;

        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public App getApp() { return app; }
        public void setApp(App app) { this.app = app; }
        public int getProgress() { return progress; }
        public void setProgress(int progress) { this.progress = progress; }
        public Drawable getDrawable() { return drawable; }
        public void setDrawable(Drawable drawable) { this.drawable = drawable; }
    }

    /**
     * name 为包名，download 为 APK 地址
     */
    public static class App implements Serializable {
        private String name;
        private String download;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDownload() { return download; }
        public void setDownload(String download) { this.download = download; }
    }
}
