/*
 * In the shown callers, status 1 means success. On login, text then carries the user id; otherwise
 * text is the message to show.
 */
package com.evrevex.qushimarket.model;

/**
 * The "success" object of every answer: status code and the server's text.
 */
public class StatusModel {

    private int status;
    private String text;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
