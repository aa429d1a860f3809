/*
 * Holds a reply made of a status code, a message and a payload of three text blocks. Every field
 * starts with a default, so a new instance returns 0 or empty strings, never null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class AboutPrivacyTermsModel implements Serializable {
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

    /**
     * Must stay Serializable, because the outer class holds it in a non-transient field.
     */
    public static class Payload implements Serializable {
        private String aboutUs = "";
        private String privacyPolicy = "";
        private String termsCondition = "";

        public String getAboutUs() {
            return aboutUs;
        }

        public String getPrivacyPolicy() {
            return privacyPolicy;
        }

        public String getTermsCondition() {
            return termsCondition;
        }
    }
}
