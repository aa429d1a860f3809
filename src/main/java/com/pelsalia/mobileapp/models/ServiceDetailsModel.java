/*
 * Holds the response for one service: status and message, then a payload wrapping a ServiceDetails
 * record with a name, a description, an image, location and contact fields, a brochure reference
 * and two visibility flags. Every level starts non-null with string defaults, so each getter
 * returns text on a new instance. Unlike the record in ProductDetailsModel, it has no id,
 * category, quantity or dispatch time.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class ServiceDetailsModel implements Serializable {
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
        private ServiceDetails serviceDetails = new ServiceDetails();

        public ServiceDetails getServiceDetails() {
            return serviceDetails;
        }

        public static class ServiceDetails implements Serializable {
            private String serviceName = "";
            private String serviceDescription = "";
            private String image = "";
            private String address = "";
            private String district = "";
            private String state = "";
            /**
             * The pincode is text, not a number, so leading zeros are kept and any parsing is left
             * to callers.
             */
            private String pincode = "";
            private String phone = "";
            private String email = "";
            /**
             * The brochure starts as an empty string, so a check for its presence has to test for
             * emptiness, not for null.
             */
            private String brochure = "";
            /**
             * Both flags are strings defaulting to "0", so they are compared as strings rather
             * than read as booleans.
             */
            private String hidePhone = "0";
            private String hideEmail = "0";

            public String getServiceName() {
                return serviceName;
            }

            public String getServiceDescription() {
                return serviceDescription;
            }

            public String getImage() {
                return image;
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

            public String getBrochure() {
                return brochure;
            }

            public String getHidePhone() {
                return hidePhone;
            }

            public String getHideEmail() {
                return hideEmail;
            }
        }
    }
}
