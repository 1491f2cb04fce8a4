/*
 * Groups the parts of one home screen into one object: a tag title, four single ad slots, a
 * version record, and lists of banner ads, theme pavilions and recommended goods. Each field is
 * reached only through its own getter and setter, and nothing is derived, so any field that was
 * never set stays null. The list setters keep the list passed in and the getters return that same
 * list, so a caller that changes the returned list changes the model too.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

public class HomeModel {

    private TagsItemModel tags_item;

    private AdsModel ads_horizontal;

    private AdsModel ads_left_one;

    private AdsModel ads_left_two;

    private AdsModel ads_right;

    private VersionModel version;

    /**
     * Each of the three lists is null, not empty, until its setter runs, so a reader must check
     * for null before iterating.
     */
    private List<AdsModel> advert_banner;

    private List<ThemePavilionModel> theme_pavilion;

    private List<GoodsModel> goods_rec;

    public TagsItemModel getTags_item() {
        return tags_item;
    }

    public void setTags_item(TagsItemModel tags_item) {
        this.tags_item = tags_item;
    }

    public List<AdsModel> getAdvert_banner() {
        return advert_banner;
    }

    public void setAdvert_banner(List<AdsModel> advert_banner) {
        this.advert_banner = advert_banner;
    }

    public AdsModel getAds_horizontal() {
        return ads_horizontal;
    }

    public void setAds_horizontal(AdsModel ads_horizontal) {
        this.ads_horizontal = ads_horizontal;
    }

    public AdsModel getAds_left_one() {
        return ads_left_one;
    }

    public void setAds_left_one(AdsModel ads_left_one) {
        this.ads_left_one = ads_left_one;
    }

    public AdsModel getAds_left_two() {
        return ads_left_two;
    }

    public void setAds_left_two(AdsModel ads_left_two) {
        this.ads_left_two = ads_left_two;
    }

    public AdsModel getAds_right() {
        return ads_right;
    }

    public void setAds_right(AdsModel ads_right) {
        this.ads_right = ads_right;
    }



    public List<ThemePavilionModel> getTheme_pavilion() {
        return theme_pavilion;
    }

    public void setTheme_pavilion(List<ThemePavilionModel> theme_pavilion) {
        this.theme_pavilion = theme_pavilion;
    }

    public VersionModel getVersion() {
        return version;
    }

    public void setVersion(VersionModel version) {
        this.version = version;
    }



    public List<GoodsModel> getGoods_rec() {
        return goods_rec;
    }

    public void setGoods_rec(List<GoodsModel> goods_rec) {
        this.goods_rec = goods_rec;
    }

    /**
     * TagsItemModel is static, so it can be built without a HomeModel instance; its one field is a
     * title string.
     */
    public static class TagsItemModel {
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

}
