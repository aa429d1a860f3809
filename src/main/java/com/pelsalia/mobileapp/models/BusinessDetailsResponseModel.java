/*
 * Holds a reply whose payload carries one business record with contact, location and image text
 * plus two visibility flags. The status, the message and every nested field start with defaults,
 * so a new instance yields 0, empty strings or "0" flags instead of null. The nested types are
 * static and Serializable, so the whole tree can be written with Java serialization. Only the two
 * hide flags have setters; every other field is read-only from outside.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class BusinessDetailsResponseModel implements Serializable {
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
        /**
         * Starts as an empty record, so getPayload().getBusinessDetails() on a new instance
         * returns an object rather than null.
         */
        private BusinessDetails businessDetails = new BusinessDetails();

        public BusinessDetails getBusinessDetails() {
            return businessDetails;
        }

        /**
         * An empty phone means no business details yet. The hide flags are "0" (shown) or "1" (hidden).
         */
        public static class BusinessDetails implements Serializable {
            /**
             * Stays 0 on a new instance; it is the only numeric field in the record.
             */
            private int businessDetailsId = 0;
            private String businessName = "";
            private String address = "";
            private String phone = "";
            private String email = "";
            private String pincode = "";
            private String state = "";
            private String district = "";
            private String image = "";
            private String hidePhone = "0";
            private String hideEmail = "0";

            public int getBusinessDetailsId() {
                return businessDetailsId;
            }

            public String getBusinessName() {
                return businessName;
            }

            public String getAddress() {
                return address;
            }

            public String getPhone() {
                return phone;
            }

            public String getEmail() {
                return email;
            }

            public String getPincode() {
                return pincode;
            }

            public String getState() {
                return state;
            }

            public String getDistrict() {
                return district;
            }

            public String getImage() {
                return image;
            }

            public String getHidePhone() {
                return hidePhone;
            }

            /**
             * Stores the value as given, with no check against the two flag values.
             */
            public void setHidePhone(String hidePhone) {
                this.hidePhone = hidePhone;
            }

            public String getHideEmail() {
                return hideEmail;
            }

            public void setHideEmail(String hideEmail) {
                this.hideEmail = hideEmail;
            }
        }
    }
}
