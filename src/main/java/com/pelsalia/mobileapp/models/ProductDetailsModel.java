/*
 * Holds one response with a numeric status, a message and a payload that wraps the details of a
 * single product. Every level is created eagerly with non-null defaults, so a new instance can be
 * read all the way down, as in getPayload().getProductDetails().getImage(), without null checks
 * and yields "" or 0. Only getters are exposed, so the class itself gives no way to change a value
 * after construction.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

/**
 * Every nested type also implements Serializable; Java serialization of this object would fail
 * with NotSerializableException if any object held in a field did not.
 */
public class ProductDetailsModel implements Serializable {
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
        private ProductDetails productDetails = new ProductDetails();

        public ProductDetails getProductDetails() {
            return productDetails;
        }

        public static class ProductDetails implements Serializable {
            private int productCategoryId = 0;
            private String productName = "";
            private String productDescription = "";
            private String image = "";
            private String dispatchTime = "";
            /**
             * Quantity, dispatch time and pincode are kept as text, so any numeric parsing is left
             * to the caller and must cope with the empty default.
             */
            private String quantity = "";
            private String address = "";
            private String district = "";
            private String state = "";
            private String pincode = "";
            private String phone = "";
            private String email = "";
            /**
             * Both hide flags are strings defaulting to "0", not booleans, so callers must compare
             * string values.
             */
            private String hidePhone = "0";
            private String hideEmail = "0";
            private String brochure = "";

            public int getProductCategoryId() {
                return productCategoryId;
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

            public String getDispatchTime() {
                return dispatchTime;
            }

            public String getQuantity() {
                return quantity;
            }

            public String getAddress() {
                return address;
            }

            public String getDistrict() {
                return district;
            }

            public String getState() {
                return state;
            }

            public String getPincode() {
                return pincode;
            }

            public String getPhone() {
                return phone;
            }

            public String getEmail() {
                return email;
            }

            public String getHidePhone() {
                return hidePhone;
            }

            public String getHideEmail() {
                return hideEmail;
            }

            public String getBrochure() {
                return brochure;
            }
        }
    }
}
