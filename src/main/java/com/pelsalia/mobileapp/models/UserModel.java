/*
 * Holds a user's profile: identity, membership and referral data, contact and address fields, and
 * education and resume fields. Every field has a non-null default, mostly "", with avgRating at
 * "0" and resumeUrl at its sentinel. Most values have only getters. Phone, qualification,
 * passingYear, keySkills and resumeUrl also have setters, so those five are the only values that
 * code can change on an instance through this class.
 */
package com.pelsalia.mobileapp.models;

import java.io.Serializable;

/**
 * resumeUrl "NA" means no resume; Prefs keeps this object as JSON under "userModel".
 */
public class UserModel implements Serializable {
    /**
     * userId is the only numeric field, and it defaults to 0.
     */
    private int userId = 0;
    private String name = "";
    private String userType = "";
    private String profilePic = "";
    private String adminHelper = "";
    /**
     * The rating is kept as text defaulting to "0"; Float.parseFloat("0") gives 0.0, but an empty
     * value would throw NumberFormatException.
     */
    private String avgRating = "0";
    private String membershipLevel = "";
    private String membershipNo = "";
    private String email = "";
    private String phone = "";
    private String referralCode = "";
    private String referredBy = "";
    private String aadhaarCardNo = "";
    private String dob = "";
    private String address = "";
    private String gender = "";
    private String qualification = "";
    /**
     * The passing year is text, so even a four-digit year stays a string, and this class never
     * range-checks it.
     */
    private String passingYear = "";
    private String keySkills = "";
    private String resumeUrl = "NA";
    private String pincode = "";
    private String state = "";
    private String district = "";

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

    public String getAdminHelper() {
        return adminHelper;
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

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getPassingYear() {
        return passingYear;
    }

    public void setPassingYear(String passingYear) {
        this.passingYear = passingYear;
    }

    public String getKeySkills() {
        return keySkills;
    }

    public void setKeySkills(String keySkills) {
        this.keySkills = keySkills;
    }

    public String getResumeUrl() {
        return resumeUrl;
    }

    /**
     * Passing an empty string or null here leaves a value other than "NA", so it no longer matches
     * the no-resume sentinel.
     */
    public void setResumeUrl(String resumeUrl) {
        this.resumeUrl = resumeUrl;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }
}
