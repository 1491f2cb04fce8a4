/*
 * Holds four strings, app_path, app_remark, app_version and app_name, each with a plain setter and
 * getter and no validation. app_version is text, and nothing here parses or compares it.
 */
package com.evrevex.qushimarket.model;

public class VersionModel {

    private String app_path;
    private String app_remark;
    private String app_version;
    private String app_name;

    public void setApp_path(String app_path) {
        this.app_path = app_path;
    }

    public void setApp_remark(String app_remark) {
        this.app_remark = app_remark;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_path() {
        return app_path;
    }

    public String getApp_remark() {
        return app_remark;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getApp_name() {
        return app_name;
    }
}
