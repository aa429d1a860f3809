/*
 * Holds a reply whose payload carries the values for starting a payment, ORDER_ID, MID, TXN_AMOUNT
 * and CALLBACK_URL, all as text, plus a nested token body with a txnToken string. Every level
 * starts with a default object or an empty string, so
 * getPayload().getCheckSum().getToken().getBody().getTxnToken() on a new instance returns an empty
 * string, not null. All nested types are static and Serializable.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class PaymentGatewayModel implements Serializable {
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
        private CheckSum checkSum = new CheckSum();

        public CheckSum getCheckSum() {
            return checkSum;
        }

        public static class CheckSum implements Serializable {
            /**
             * The upper-case names carry over into the getters, such as getORDER_ID() and
             * getMID().
             */
            private String ORDER_ID = "";
            private String MID = "";
            /**
             * TXN_AMOUNT is text, so its formatting is kept exactly as given and any arithmetic on
             * it needs a parse.
             */
            private String TXN_AMOUNT = "";
            private String CALLBACK_URL = "";
            private Token token = new Token();

            public String getORDER_ID() {
                return ORDER_ID;
            }

            public String getMID() {
                return MID;
            }

            public String getTXN_AMOUNT() {
                return TXN_AMOUNT;
            }

            public String getCALLBACK_URL() {
                return CALLBACK_URL;
            }

            public Token getToken() {
                return token;
            }

            /**
             * Paytm's initiate-transaction reply, passed through by the server.
             */
            public static class Token implements Serializable {
                private Body body = new Body();

                public Body getBody() {
                    return body;
                }

                public static class Body implements Serializable {
                    private String txnToken = "";

                    public String getTxnToken() {
                        return txnToken;
                    }
                }
            }
        }
    }
}
