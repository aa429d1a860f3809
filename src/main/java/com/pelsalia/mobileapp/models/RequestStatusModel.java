/*
 * Holds one page of requests, each giving a person's name, a status and a profile picture. The
 * payload nests an AllRequestList with currentPage, lastPage and the page's entries, all created
 * non-null, so a new instance reads as page 0 of 0 with no entries.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestStatusModel implements Serializable {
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
        private AllRequestList allRequestList = new AllRequestList();

        public AllRequestList getAllRequestList() {
            return allRequestList;
        }

        public static class AllRequestList implements Serializable {
            private int currentPage = 0;
            private int lastPage = 0;
            private List<RequestModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<RequestModel> getList() {
                return list;
            }

            public static class RequestModel implements Serializable {
                private String name = "";
                /**
                 * This per-entry status is a string, separate from the int status of the outer
                 * response, so getStatus() on each level returns a different kind of value.
                 */
                private String status = "";
                private String profilePic = "";

                public String getName() {
                    return name;
                }

                public String getStatus() {
                    return status;
                }

                public String getProfilePic() {
                    return profilePic;
                }
            }
        }
    }
}
