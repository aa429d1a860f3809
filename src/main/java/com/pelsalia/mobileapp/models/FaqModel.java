/*
 * Holds a reply with a status code, a message and a list of question and answer pairs. The list
 * and each text start empty, so a new instance returns an empty list rather than null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaqModel implements Serializable {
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
        private List<FAQModel> list = new ArrayList<>();

        public List<FAQModel> getList() {
            return list;
        }

        /**
         * Read-only from outside, because both texts have getters only.
         */
        public static class FAQModel implements Serializable {
            private String question = "";
            private String answer = "";

            public String getQuestion() {
                return question;
            }

            public String getAnswer() {
                return answer;
            }
        }
    }
}
