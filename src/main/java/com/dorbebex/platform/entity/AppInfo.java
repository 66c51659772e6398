/*
 * A plain holder for app id, app name, device id and version, each with a getter and setter. Every
 * field reads as null until its setter is called.
 */
package com.dorbebex.platform.entity;

public class AppInfo {
    private String appId;
    private String appName;
    private String deviceId;
    private String version;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
