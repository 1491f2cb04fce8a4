/*
 * Holds the user's three point counters as whole numbers read from the server. Nothing here checks
 * that now_point plus use_point equals total_point; the object only mirrors what the server sent.
 */
package com.evrevex.qushimarket.model;

/**
 * The user's points: now, used and total.
 */
public class PointModel {

    private int now_point;
    private int use_point;
    private int total_point;

    public int getNow_point() {
        return now_point;
    }

    public void setNow_point(int now_point) {
        this.now_point = now_point;
    }

    public int getUse_point() {
        return use_point;
    }

    public void setUse_point(int use_point) {
        this.use_point = use_point;
    }

    public int getTotal_point() {
        return total_point;
    }

    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }
}
