/*
 * Holds one page of a paged list of members: the payload carries the current and last page numbers
 * and the entries for that page. Each entry is a flat record of sixteen fields, a numeric user id
 * and fifteen text fields covering profile, membership, referral, identity and contact data. Every
 * field starts with a default, so a new instance returns 0, empty strings, "0" or an empty list
 * rather than null. All nested types are static and Serializable.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntroducedMemberModel implements Serializable {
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
        private IntroducedUserList introducedUserList = new IntroducedUserList();

        public IntroducedUserList getIntroducedUserList() {
            return introducedUserList;
        }

        public static class IntroducedUserList implements Serializable {
            /**
             * Both start at 0, so currentPage equals lastPage on a new instance.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            private List<MemberModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            /**
             * Returns the live list, so callers that add or remove entries change this object.
             */
            public List<MemberModel> getList() {
                return list;
            }

            public static class MemberModel implements Serializable {
                private int userId = 0;
                private String name = "";
                private String userType = "";
                private String profilePic = "";
                /**
                 * Held as text defaulting to "0"; numeric use needs a parse first.
                 */
                private String avgRating = "0";
                private String membershipLevel = "";
                private String membershipNo = "";
                /**
                 * adminHelper is text, not a boolean, with no allowed values defined in this
                 * class.
                 */
                private String adminHelper = "";
                private String email = "";
                private String phone = "";
                private String referralCode = "";
                private String referredBy = "";
                /**
                 * Held as a String, so leading zeros or separators in the number are kept exactly
                 * as given.
                 */
                private String aadhaarCardNo = "";
                /**
                 * dob is plain text with no format fixed in this class, so any date parsing must
                 * match the layout the text arrives in.
                 */
                private String dob = "";
                private String address = "";
                private String gender = "";

                public int getUserId() {
                    return userId;
                }

                public String getName() {
                    return name;
                }

                public String getUserType() {
                    return userType;
                }

                public String getProfilePic() {
                    return profilePic;
                }

                public String getAvgRating() {
                    return avgRating;
                }

                public String getMembershipLevel() {
                    return membershipLevel;
                }

                public String getMembershipNo() {
                    return membershipNo;
                }

                public String getAdminHelper() {
                    return adminHelper;
                }

                public String getEmail() {
                    return email;
                }

                public String getPhone() {
                    return phone;
                }

                public String getReferralCode() {
                    return referralCode;
                }

                public String getReferredBy() {
                    return referredBy;
                }

                public String getAadhaarCardNo() {
                    return aadhaarCardNo;
                }

                public String getDob() {
                    return dob;
                }

                public String getAddress() {
                    return address;
                }

                public String getGender() {
                    return gender;
                }
            }
        }
    }
}
