/*
 * Holds one page of team join requests: status and message, then a payload wrapping a
 * TeamMemberRequestList with currentPage, lastPage and entries made of an id, a name and a profile
 * picture. Every level is built at construction, so a new instance reads as page 0 of 0 with an
 * empty list. TeamMemberJoinedModel has the same layout but distinct nested types.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamJoinRequestModel implements Serializable {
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
        private TeamMemberRequestList teamMemberRequestList = new TeamMemberRequestList();

        public TeamMemberRequestList getTeamMemberRequestList() {
            return teamMemberRequestList;
        }

        public static class TeamMemberRequestList implements Serializable {
            private int currentPage = 0;
            private int lastPage = 0;
            private List<TeamRequestModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<TeamRequestModel> getList() {
                return list;
            }

            public static class TeamRequestModel implements Serializable {
                /**
                 * The request id is the only numeric field on an entry, and it stays 0 until set.
                 */
                private int teamMemberRequestId = 0;
                private String name = "";
                private String profilePic = "";

                public int getTeamMemberRequestId() {
                    return teamMemberRequestId;
                }

                public String getName() {
                    return name;
                }

                public String getProfilePic() {
                    return profilePic;
                }
            }
        }
    }
}
