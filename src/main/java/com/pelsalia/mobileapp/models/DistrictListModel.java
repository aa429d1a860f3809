/*
 * Holds a status code and a payload list of district names, each name wrapped in its own object.
 * There is no message field, unlike the other reply models in this package.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DistrictListModel implements Serializable {
    private int status = 0;
    private Payload payload = new Payload();

    public int getStatus() {
        return status;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload implements Serializable {
        private List<DistrictModel> list = new ArrayList<>();

        public List<DistrictModel> getList() {
            return list;
        }

        public static class DistrictModel implements Serializable {
            private String district = "";

            public String getDistrict() {
                return district;
            }

            /**
             * Lets an entry's name be set after construction; the list has no setter, but its
             * getter returns the live list, so it can be changed through that.
             */
            public void setDistrict(String district) {
                this.district = district;
            }
        }
    }
}
