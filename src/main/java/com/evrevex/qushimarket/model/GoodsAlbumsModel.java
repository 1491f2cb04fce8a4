/*
 * Holds one album image for a goods item: its id, the article_id it carries, the full-size and
 * thumbnail paths and a remark, each with a plain getter and setter and no checks.
 */
package com.evrevex.qushimarket.model;

public class GoodsAlbumsModel {

    private int id;
    private int article_id;
    private String original_path;
    /**
     * Paths are stored as received and are not resolved against any host here.
     */
    private String thumb_path;
    private String remark;

    public void setId(int id) {
        this.id = id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOriginal_path(String original_path) {
        this.original_path = original_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public int getId() {
        return id;
    }

    public int getArticle_id() {
        return article_id;
    }

    public String getRemark() {
        return remark;
    }

    public String getOriginal_path() {
        return original_path;
    }

    public String getThumb_path() {
        return thumb_path;
    }
}
