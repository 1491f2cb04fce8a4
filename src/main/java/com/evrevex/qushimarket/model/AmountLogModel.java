/*
 * Plain data holder for one balance record, with a numeric amount and a time kept as text.
 */
package com.evrevex.qushimarket.model;

/**
 * One balance record (amount_log / income_log rows).
 */
public class AmountLogModel {

    private String title;
    /**
     * Stored as a double, so sums of many amounts can show binary rounding differences.
     */
    private double amount;
    private int types;
    private int is_get;
    /**
     * Kept as the received string; nothing here parses or formats it.
     */
    private String add_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getTypes() {
        return types;
    }

    public void setTypes(int types) {
        this.types = types;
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
