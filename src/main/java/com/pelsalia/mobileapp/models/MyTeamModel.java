/*
 * Holds one page of a paged list of team members: the payload carries the current and last page
 * numbers and entries that hold only a name and a profile picture text. Defaults make a new
 * instance return 0, empty strings and an empty list rather than null.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyTeamModel implements Serializable {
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
        private MyTeamMemberList myTeamMemberList = new MyTeamMemberList();

        public MyTeamMemberList getMyTeamMemberList() {
            return myTeamMemberList;
        }

        public static class MyTeamMemberList implements Serializable {
            /**
             * Both start at 0, so currentPage equals lastPage on a new instance.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            private List<TeamMemberModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<TeamMemberModel> getList() {
                return list;
            }

            /**
             * Has no id field, so entries can be told apart only by their name and picture text.
             */
            public static class TeamMemberModel implements Serializable {
                private String name = "";
                private String profilePic = "";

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
