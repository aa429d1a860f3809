/*
 * Holds a response with a status and a flat list of state names, each wrapped in a StateModel;
 * unlike the other responses, it has no message field. The list starts empty, so it is never null
 * on a new instance.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StateListModel implements Serializable {
    private int status = 0;
    private Payload payload = new Payload();

    public int getStatus() {
        return status;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload implements Serializable {
        private List<StateModel> list = new ArrayList<>();

        public List<StateModel> getList() {
            return list;
        }

        public static class StateModel implements Serializable {
            private String state = "";

            public String getState() {
                return state;
            }

            /**
             * The setter lets entries be created in code as well as read.
             */
            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
