/*
 * One sidebar tile; package_name and package_url only matter for tiles whose name selects the app
 * action.
 */
package com.brivetor.media.bean;

/**
 * 侧栏图块；name 为 "app" 时点击下载或打开应用
 */
public class HomeItemBean {
    private String url;
    private String name;
    private String package_name;
    private String package_url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackage_name() { return package_name; }
    public void setPackage_name(String package_name) { this.package_name = package_name; }
    public String getPackage_url() { return package_url; }
    public void setPackage_url(String package_url) { this.package_url = package_url; }
}
