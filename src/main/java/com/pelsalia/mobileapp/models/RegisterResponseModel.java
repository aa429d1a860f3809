/*
 * Holds a registration response whose payload carries the user record as a UserModel, plus a token
 * and its type as two separate strings; joining them is left to any caller that needs both. Each
 * part starts non-null, so a new instance yields an empty token rather than null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class RegisterResponseModel implements Serializable {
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
        private UserModel userModel = new UserModel();
        private String tokenType = "";
        private String token = "";

        public UserModel getUserModel() {
            return userModel;
        }

        public String getTokenType() {
            return tokenType;
        }

        public String getToken() {
            return token;
        }
    }
}
