/*
 * Holds the version name and code reported by the update server; the setters are protected, so the
 * values are filled from within this package, as SCBCUpdateMangerImpl does.
 */
package com.frame.update;

/**
 * 最新的应用信息（服务器）
 */

public class AppInfo {
    private String versionName;
    private int    versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    protected void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    protected void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
