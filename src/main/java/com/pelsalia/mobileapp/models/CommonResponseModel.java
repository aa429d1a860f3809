/*
 * Holds only a status code and a message, defaulting to 0 and an empty string, with no payload.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class CommonResponseModel implements Serializable {
    private int status = 0;
    private String msg = "";

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
