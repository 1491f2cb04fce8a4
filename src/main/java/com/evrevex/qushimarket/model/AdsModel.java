/*
 * Plain data holder for one home-page advert, filled through its setters.
 */
package com.evrevex.qushimarket.model;

/**
 * An advert on the home page: image path (relative to the server), title and link.
 */
public class AdsModel {

    private String title;
    /**
     * Kept exactly as received, with no prefix added here.
     */
    private String file_path;
    /**
     * Stored as given; nothing here checks or resolves the link.
     */
    private String link_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
