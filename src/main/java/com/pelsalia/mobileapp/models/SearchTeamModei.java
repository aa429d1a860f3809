/*
 * Holds the result of a single team lookup: status and message, then a payload with one Team
 * rather than a list. The Team joins two records, a ProfileInfo for the person and a
 * BusinessDetails for their business, both created eagerly so either can be read on a new instance
 * without a null check. ProfileInfo carries a subset of the fields of UserModel, without
 * qualification, skills, resume, pincode, state or district. Because it is a separate type,
 * turning one into the other means copying field by field.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

public class SearchTeamModei implements Serializable {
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
        private Team team = new Team();

        public Team getTeam() {
            return team;
        }

        public static class Team implements Serializable {
            /**
             * Both parts exist on every newly constructed Team, so on a new instance missing
             * business data shows up as an empty business name, not as a null object.
             */
            private ProfileInfo profileInfo = new ProfileInfo();
            private BusinessDetails businessDetails = new BusinessDetails();

            public ProfileInfo getProfileInfo() {
                return profileInfo;
            }

            public BusinessDetails getBusinessDetails() {
                return businessDetails;
            }

            public static class ProfileInfo implements Serializable {
                private int userId = 0;
                private String userType = "";
                /**
                 * The rating is text defaulting to "0"; parsing it with Float.parseFloat gives 0.0
                 * for the default but throws on an empty string.
                 */
                private String avgRating = "0";
                private String name = "";
                private String membershipLevel = "";
                private String membershipNo = "";
                /**
                 * adminHelper is a plain string with an empty default, and this class attaches no
                 * meaning to its value.
                 */
                private String adminHelper = "";
                private String email = "";
                private String phone = "";
                private String referralCode = "";
                private String referredBy = "";
                /**
                 * The identity number and date of birth are kept as free text, and this class
                 * neither checks nor enforces any format.
                 */
                private String aadhaarCardNo = "";
                private String dob = "";
                private String address = "";
                private String gender = "";
                private String profilePic = "";

                public int getUserId() {
                    return userId;
                }

                public String getUserType() {
                    return userType;
                }

                public String getAvgRating() {
                    return avgRating;
                }

                public String getName() {
                    return name;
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

                public String getProfilePic() {
                    return profilePic;
                }
            }

            /**
             * This BusinessDetails has only an id, a name, an address, a phone, an email and an
             * image; it lacks the district, state, pincode and hide flags found in the list
             * models' business records.
             */
            public static class BusinessDetails implements Serializable {
                private int businessDetailsId = 0;
                private String businessName = "";
                private String address = "";
                private String phone = "";
                private String email = "";
                private String image = "";

                public int getBusinessDetailsId() {
                    return businessDetailsId;
                }

                public String getBusinessName() {
                    return businessName;
                }

                public String getAddress() {
                    return address;
                }

                public String getPhone() {
                    return phone;
                }

                public String getEmail() {
                    return email;
                }

                public String getImage() {
                    return image;
                }
            }
        }
    }
}
