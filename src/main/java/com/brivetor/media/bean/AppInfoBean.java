/*
 * Describes an installed app for the list screens: its display name, the package name used to
 * launch it, and its icon.
 */
package com.brivetor.media.bean;

import android.graphics.drawable.Drawable;

public class AppInfoBean {
    private String name;
    private String packageName;
    private Drawable icon;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
}
