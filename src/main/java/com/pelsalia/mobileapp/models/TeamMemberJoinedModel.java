/*
 * Holds one page of joined team members, each with an id, a name and a profile picture, inside a
 * TeamJoinedList that also carries currentPage and lastPage. All levels are created non-null, so a
 * new instance is page 0 of 0 with no entries. The layout matches TeamJoinRequestModel, but the
 * classes differ, so entries of one cannot be put into the other's list.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMemberJoinedModel implements Serializable {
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
        private TeamJoinedList teamJoinedList = new TeamJoinedList();

        public TeamJoinedList getTeamJoinedList() {
            return teamJoinedList;
        }

        public static class TeamJoinedList implements Serializable {
            private int currentPage = 0;
            private int lastPage = 0;
            private List<TeamJoinModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<TeamJoinModel> getList() {
                return list;
            }

            public static class TeamJoinModel implements Serializable {
                /**
                 * Joined entries use the field name teamMemberRequestId, the same name as the
                 * entries in TeamJoinRequestModel.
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
