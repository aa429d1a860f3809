/*
 * Holds one page of a paged product listing: status and message, then a payload whose ProductList
 * carries currentPage, lastPage and the products on that page. Each product has only an id, a
 * name, a description and an image. All levels start non-null with empty or zero values, so a new
 * instance reads as page 0 of 0 with no products.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductsOthersModel implements Serializable {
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
        private ProductList productList = new ProductList();

        public ProductList getProductList() {
            return productList;
        }

        public static class ProductList implements Serializable {
            /**
             * Both page numbers default to 0, so a loop that fetches more while currentPage <
             * lastPage would make no further request on a default instance, since 0 < 0 is false.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            private List<ProductModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            /**
             * Returns the backing list itself, so changes made through it alter this model.
             */
            public List<ProductModel> getList() {
                return list;
            }

            public static class ProductModel implements Serializable {
                private int productId = 0;
                private String productName = "";
                private String productDescription = "";
                private String image = "";

                public int getProductId() {
                    return productId;
                }

                public String getProductName() {
                    return productName;
                }

                public String getProductDescription() {
                    return productDescription;
                }

                public String getImage() {
                    return image;
                }
            }
        }
    }
}
