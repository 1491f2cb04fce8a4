/*
 * Carries the two fields shown for one invited friend: avatar and user_name, both kept as the
 * server's strings and named after its JSON keys.
 */
package com.evrevex.qushimarket.model;

/**
 * A friend who registered with the user's invitation code.
 */
public class GoodsFriendModel {

    private String avatar;
    private String user_name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
