package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class ForgotPasswordModel implements Serializable {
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
         * As an int, the OTP cannot keep leading zeros, so a code written as 0425 is held as 425.
         */
        private int otp = 0;
        private int userId = 0;

        public int getOtp() {
            return otp;
        }

        public int getUserId() {
            return userId;
        }
    }
}
