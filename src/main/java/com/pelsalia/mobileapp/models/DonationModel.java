/*
 * Holds a reply whose payload carries two description texts and a list of amounts. The amounts are
 * kept as strings, not numbers, so any arithmetic needs a parse first. Defaults make a new
 * instance return empty strings and an empty list, never null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DonationModel implements Serializable {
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
        private DonationContent donationContent = new DonationContent();

        public DonationContent getDonationContent() {
            return donationContent;
        }

        public static class DonationContent implements Serializable {
            private String donationDescription = "";
            private String templeKitchenDescription = "";
            private List<String> amountList = new ArrayList<>();

            public String getDonationDescription() {
                return donationDescription;
            }

            public String getTempleKitchenDescription() {
                return templeKitchenDescription;
            }

            /**
             * Returns the live list, not a copy, so changes made by the caller show in this
             * object.
             */
            public List<String> getAmountList() {
                return amountList;
            }
        }
    }
}
