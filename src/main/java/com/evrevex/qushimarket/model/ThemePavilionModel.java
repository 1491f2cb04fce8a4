/*
 * Holds one home-page pavilion tile exactly as the server sends it. img_url is a path relative to
 * the server, so it must be joined with the server base before loading. link_url is kept unparsed.
 */
package com.evrevex.qushimarket.model;

/**
 * A theme pavilion on the home page: image path (relative to the server), title and link.
 */
public class ThemePavilionModel {

    private String title;
    private String img_url;
    private String link_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
