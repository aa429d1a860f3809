/*
 * Holds a response whose payload is a flat, unpaged list of product categories, each an id and a
 * name. The list starts empty rather than null, so iterating over a new instance simply does
 * nothing.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductsCategoryModel implements Serializable {
    private int status = 0;
    private String msg = "";
    private Payload payload = new Payload();

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload implements Serializable {
        private List<ProductCategory> list = new ArrayList<>();

        /**
         * Returns the live list, not a copy, so adding or removing entries through it changes this
         * model.
         */
        public List<ProductCategory> getList() {
            return list;
        }

        /**
         * Unlike the response wrapper, entries have setters, so they can be built or edited in
         * code as well as read.
         */
        public static class ProductCategory implements Serializable {
            private int productCategoryId = 0;
            private String categoryName = "";

            public int getProductCategoryId() {
                return productCategoryId;
            }

            public void setProductCategoryId(int productCategoryId) {
                this.productCategoryId = productCategoryId;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }
        }
    }
}
