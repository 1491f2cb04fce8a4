/*
 * Holds one record with two amounts, a title, content text, an image, an id, an is_get flag and an
 * add time. All fields are private and each has a getter and setter that store or return it
 * unchanged; none is computed from another.
 */
package com.evrevex.qushimarket.model;

public class ShakeModel {

    /**
     * user_amount and amount are separate doubles; nothing here adds or compares them.
     */
    private double user_amount;
    private double amount;
    private String content;
    private String img_url;
    private int id;
    private String title;
    /**
     * is_get is an int, so it reads 0 until setIs_get runs.
     */
    private int is_get;
    private String add_time;

    public void setUser_amount(double user_amount) {
        this.user_amount = user_amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getUser_amount() {
        return user_amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIs_get() {
        return is_get;
    }

    public void setIs_get(int is_get) {
        this.is_get = is_get;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
