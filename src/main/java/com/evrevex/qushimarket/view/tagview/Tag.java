/*
 * Holds one tag's text; TagView creates one per added string and passes it to the click listener.
 */
package com.evrevex.qushimarket.view.tagview;

/**
 * 标签
 */
public class Tag {

    public String text;

    public Tag(String text) {
        this.text = text;
    }
}
