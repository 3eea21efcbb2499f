/*
 * Carries an install request: a command, a target package, a file path and an untyped extra
 * object, all fixed at construction.
 */
package com.brivetor.media.bean;

public class AppInstallBean {
    private String cmd;
    private String packageName;
    private String path;
    private Object obj;

    public AppInstallBean(String cmd, String packageName, String path, Object obj) {
        this.cmd = cmd;
        this.packageName = packageName;
        this.path = path;
        this.obj = obj;
    }

    public String getPackageName() { return packageName; }
    public String getPath() { return path; }
    public Object getObj() { return obj; }
}
