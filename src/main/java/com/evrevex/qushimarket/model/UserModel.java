/*
 * Holds one user's profile as plain fields: names, avatar, contact strings, area and address, bank
 * details, role, a balance, points and experience, and several per-status counters. Each field has
 * a getter and setter that pass the value through with no check or conversion, so a counter that
 * was never set reads 0 and a string reads null. Setters come first in the class, then getters,
 * with the is_bank, order_pinglun_num and role_name pairs at the end.
 */
package com.evrevex.qushimarket.model;

public class UserModel {

    private String address;
    private String bank_name;
    private String sex;
    /**
     * The *_num fields are ints stored as given; nothing here keeps them non-negative or sums
     * them.
     */
    private int express_num;
    private int order_status_num;
    private int payment_num;
    private String avatar;
    private int id;
    private String nick_name;
    /**
     * amount is a double while point and exp are ints; none is derived from the others.
     */
    private double amount;
    private String user_name;
    private int point;
    private int exp;
    private String area;
    private int ship_num;
    // identity card number
    private String shenfenzheng;
    /**
     * bank_name, bank_no and bank_account are three separate strings; because bank_no is text,
     * leading zeros are kept.
     */
    private String bank_no;
    private int collect_num;
    private String bank_account;
    /**
     * qq and mobile are kept as strings, so no numeric range or format is enforced.
     */
    private String qq;

    /**
     * role_name has its accessors at the very end of the class, after the getters.
     */
    private String role_name;

    /**
     * salt is held as a string with a getter and setter like any other field.
     */
    private String salt;

    private String mobile;

    /**
     * is_bank is an int rather than a boolean; it reads 0 until setIs_bank runs, and nothing ties
     * it to whether the bank fields are filled.
     */
    private int is_bank;

    private int order_pinglun_num;

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setExpress_num(int express_num) {
        this.express_num = express_num;
    }

    public void setOrder_status_num(int order_status_num) {
        this.order_status_num = order_status_num;
    }

    public void setPayment_num(int payment_num) {
        this.payment_num = payment_num;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setShip_num(int ship_num) {
        this.ship_num = ship_num;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setShenfenzheng(String shenfenzheng) {
        this.shenfenzheng = shenfenzheng;
    }

    public void setBank_no(String bank_no) {
        this.bank_no = bank_no;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns bank_name as stored, or null if it was never set.
     */
    public String getBank_name() {

        return bank_name;
    }

    public String getSex() {
        return sex;
    }

    public int getExpress_num() {
        return express_num;
    }

    public int getOrder_status_num() {
        return order_status_num;
    }

    public int getPayment_num() {
        return payment_num;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public double getAmount() {
        return amount;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getPoint() {
        return point;
    }

    public int getExp() {
        return exp;
    }

    public String getArea() {
        return area;
    }

    public int getShip_num() {
        return ship_num;
    }

    public String getAddress() {
        return address;
    }

    public String getShenfenzheng() {
        return shenfenzheng;
    }

    public String getBank_no() {
        return bank_no;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getQq() {
        return qq;
    }

    public String getSalt() {
        return salt;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIs_bank() {
        return is_bank;
    }

    public void setIs_bank(int is_bank) {
        this.is_bank = is_bank;
    }

    public int getOrder_pinglun_num() {
        return order_pinglun_num;
    }

    public void setOrder_pinglun_num(int order_pinglun_num) {
        this.order_pinglun_num = order_pinglun_num;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
