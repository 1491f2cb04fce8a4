/*
 * Holds a three-level category tree parsed from the server's JSON. Each top-level entry owns a
 * list of second-level entries, and each of those owns a list of third-level entries. Field names
 * follow the JSON keys, so category_two and category_three must keep these names for the parser to
 * fill them. Only the second and third levels carry an id; the top level has just a title.
 */
package com.evrevex.qushimarket.model;

import java.util.List;

/**
 * A top-level goods category with its second-level categories, each holding its third level.
 */
public class CategoryModel {

    private String title;
    /**
     * Stays null until the parser or setCategory_two fills it, so check it before iterating.
     */
    private List<CategoryTwoModel> category_two;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CategoryTwoModel> getCategory_two() {
        return category_two;
    }

    public void setCategory_two(List<CategoryTwoModel> category_two) {
        this.category_two = category_two;
    }

    /**
     * Static nested, so it can be created without an outer CategoryModel. It is the element type
     * of category_two.
     */
    public static class CategoryTwoModel {

        private int id;
        private String title;
        private List<CategoryThreeModel> category_three;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<CategoryThreeModel> getCategory_three() {
            return category_three;
        }

        public void setCategory_three(List<CategoryThreeModel> category_three) {
            this.category_three = category_three;
        }

        public static class CategoryThreeModel {

            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
