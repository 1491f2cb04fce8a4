/*
 * Pairs a text with an int flag isfree, both passed through plain accessors; isfree reads 0 until
 * set.
 */
package com.evrevex.qushimarket.model;

public class RedTextModel {

    private String free_text;
    private int isfree;

    public String getFree_text() {
        return free_text;
    }

    public void setFree_text(String free_text) {
        this.free_text = free_text;
    }

    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }
}
