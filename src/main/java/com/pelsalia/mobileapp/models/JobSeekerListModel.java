/*
 * Holds one page of a paged list of job seekers: the payload carries the current and last page
 * numbers and the entries for that page. Each entry is fourteen text fields covering profile,
 * membership, education, skills, identity and a resume link; unlike the member and farmer entries,
 * it has no numeric user id. Every field starts with a default, so a new instance returns 0, empty
 * strings, "NA" or an empty list rather than null. All nested types are static and Serializable.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobSeekerListModel implements Serializable {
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
        private JobSeekerList jobSeekerList = new JobSeekerList();

        public JobSeekerList getJobSeekerList() {
            return jobSeekerList;
        }

        public static class JobSeekerList implements Serializable {
            /**
             * Both start at 0, so currentPage equals lastPage on a new instance.
             */
            private int currentPage = 0;
            private int lastPage = 0;
            private List<JobSeekerModel> list = new ArrayList<>();

            public int getCurrentPage() {
                return currentPage;
            }

            public int getLastPage() {
                return lastPage;
            }

            public List<JobSeekerModel> getList() {
                return list;
            }

            public static class JobSeekerModel implements Serializable {
                private String name = "";
                private String profilePic = "";
                private String qualification = "";
                /**
                 * A single string; any list of skills inside it is not split in this class.
                 */
                private String keySkills = "";
                private String userType = "";
                private String membershipLevel = "";
                private String membershipNo = "";
                private String adminHelper = "";
                private String aadhaarCardNo = "";
                private String gender = "";
                private String dob = "";
                private String address = "";
                /**
                 * The year is text, so comparing years needs a parse, and the empty default makes
                 * Integer.parseInt throw NumberFormatException.
                 */
                private String passingYear = "";
                /**
                 * Defaults to the text "NA" rather than to an empty string, so a new instance
                 * reports "NA", and a test for empty alone does not catch that default.
                 */
                private String resumeUrl = "NA";

                public String getName() {
                    return name;
                }

                public String getProfilePic() {
                    return profilePic;
                }

                public String getQualification() {
                    return qualification;
                }

                public String getKeySkills() {
                    return keySkills;
                }

                public String getUserType() {
                    return userType;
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

                public String getAadhaarCardNo() {
                    return aadhaarCardNo;
                }

                public String getGender() {
                    return gender;
                }

                public String getDob() {
                    return dob;
                }

                public String getAddress() {
                    return address;
                }

                public String getPassingYear() {
                    return passingYear;
                }

                public String getResumeUrl() {
                    return resumeUrl;
                }
            }
        }
    }
}
