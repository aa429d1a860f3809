/*
 * Builds the server endpoint URLs that the app requests through VolleyHelper. Endpoints without
 * parameters append a path to BASE_URL. Methods taking ids, page numbers or names write the full
 * host in their own literals and add query parameters, so their host does not follow BASE_URL.
 * Each call builds a new String and keeps no state.
 */
package com.pelsalia.mobileapp.utils;

public class APIs {

    private static final String LIVE_URL = "https://api-server.example/api/";
    /**
     * Host for every path-only method below; pointing it elsewhere changes those methods but not
     * the parameterized ones above.
     */
    private static final String BASE_URL = LIVE_URL;
    private static final String DEV_URL = "http://dev-server.example/api/";

    /**
     * The page number is appended in decimal, e.g. pageNo 3 gives ".../getMyProductList?page=3";
     * the other paged list methods follow the same pattern.
     */
    public static String getMyProductListUrl(int pageNo) {
        return "https://api-server.example/api/getMyProductList?page=" + pageNo;
    }

    /**
     * The two parameters are joined with &, e.g. userId 7 and pageNo 2 give
     * ".../getProductList?userId=7&page=2".
     */
    public static String getProductListUrl(int userId, int pageNo) {
        return "https://api-server.example/api/getProductList?userId=" + userId + "&page=" + pageNo;
    }

    public static String getDeleteProductUrl(int productId) {
        return "https://api-server.example/api/deleteProduct?productId=" + productId;
    }

    /**
     * The state text is appended as given, with no URL encoding here, e.g. "Goa" gives
     * ".../getStateWiseDistrictList?state=Goa".
     */
    public static String getStateWiseDistrictList(String state) {
        return "https://api-server.example/api/getStateWiseDistrictList?state=" + state;
    }

    public static String getManufacturerListUrl(int pageNo) {
        return "https://api-server.example/api/getManufacturerList?page=" + pageNo;
    }

    public static String getFarmerListUrl(int pageNo) {
        return "https://api-server.example/api/getFarmerList?page=" + pageNo;
    }

    public static String getServiceProviderListUrl(int pageNo) {
        return "https://api-server.example/api/getServiceProviderList?page=" + pageNo;
    }

    /**
     * Not paged: only a userId query is added, e.g. userId 5 gives ".../getServiceList?userId=5".
     */
    public static String getServicesListUrl(int userId) {
        return "https://api-server.example/api/getServiceList?userId=" + userId;
    }

    public static String getDeleteServiceUrl(int serviceId) {
        return "https://api-server.example/api/deleteService?serviceId=" + serviceId;
    }

    public static String getJobSeekerListUrl(int pageNo) {
        return "https://api-server.example/api/getJobSeekerList?page=" + pageNo;
    }

    public static String getResellerListUrl(int pageNo) {
        return "https://api-server.example/api/getResellerList?page=" + pageNo;
    }

    /**
     * Both values are appended as given, e.g. productId 12 and type "t" give
     * ".../getProductDetails?productId=12&type=t".
     */
    public static String getProductDetailsUrl(int productId, String type) {
        return "https://api-server.example/api/getProductDetails?productId=" + productId + "&type=" + type;
    }

    public static String getServiceDetailsUrl(int serviceId) {
        return "https://api-server.example/api/getServiceDetails?serviceId=" + serviceId;
    }

    /**
     * The team member, introduced user and request lists are keyed by userId only and take no page
     * parameter.
     */
    public static String getTeamMemberListUrl(int userId) {
        return "https://api-server.example/api/getTeamMemberList?userId=" + userId;
    }

    public static String getIntroducedUserListUrl(int userId) {
        return "https://api-server.example/api/getIntroducedUserList?userId=" + userId;
    }

    public static String getAllRequestListSendByMemberUrl(int userId) {
        return "https://api-server.example/api/allRequestListSendByMember?userId=" + userId;
    }
    public static String getAboutUsUrl() {
        return BASE_URL + "getAboutUs";
    }

    public static String getAcceptRejectTeamMemberRequestUrl() {
        return BASE_URL + "acceptRejectTeamMemberRequest";
    }

    public static String getBusinessDetailsUrl() {
        return BASE_URL + "getBusinessDetails";
    }

    public static String getChangePasswordUrl() {
        return BASE_URL + "changePassword";
    }

    public static String getDonationContentUrl() {
        return BASE_URL + "getDonationContent";
    }

    public static String getForgotPasswordUrl() {
        return BASE_URL + "forgotPassword";
    }

    public static String getHideUnhidePhoneEmailUrl() {
        return BASE_URL + "hideUnhidePhoneEmail";
    }

    public static String getLeaveTeamUrl() {
        return BASE_URL + "leaveTeam";
    }

    /**
     * Logout, like sign-in and sign-up below, sits under the auth/ segment, giving BASE_URL +
     * "auth/logout".
     */
    public static String getLogoutUrl() {
        return BASE_URL + "auth/logout";
    }

    public static String getMyServicesListUrl() {
        return BASE_URL + "getMyServiceList";
    }

    public static String getNotificationListUrl() {
        return BASE_URL + "getNotificationList";
    }

    public static String getPrivacyPolicyUrl() {
        return BASE_URL + "getPrivacyPolicy";
    }

    /**
     * Unlike the other path-only methods, this one ends with an open query string,
     * "getProductCategoryList?userType=", with no value after the equals sign.
     */
    public static String getProductCategoryListUrl() {
        return BASE_URL + "getProductCategoryList?userType=";
    }

    public static String getProfileDataURL() {
        return BASE_URL + "getProfileData";
    }

    public static String getResetPasswordUrl() {
        return BASE_URL + "resetPassword";
    }

    public static String getSaveBusinessDetailsUrl() {
        return BASE_URL + "saveBusinessDetails";
    }

    public static String getSaveFeedbackUrl() {
        return BASE_URL + "saveFeedback";
    }

    /**
     * Target of the qualification screen's save request, which posts keySkills, qualification and
     * passingYear.
     */
    public static String getSaveJobSeekerSkillUrl() {
        return BASE_URL + "saveJobSeekerSkill";
    }

    public static String getSaveProductUrl() {
        return BASE_URL + "saveProduct";
    }

    public static String getSaveResellerProductUrl() {
        return BASE_URL + "saveResellerProduct";
    }

    public static String getSaveServiceUrl() {
        return BASE_URL + "saveService";
    }

    public static String getSearchTeamUrl() {
        return BASE_URL + "searchTeam";
    }

    public static String getSendTeamMemberRequestUrl() {
        return BASE_URL + "sendTeamMemberRequest";
    }

    public static String getSignInUrl() {
        return BASE_URL + "auth/login";
    }

    public static String getSignUpUrl() {
        return BASE_URL + "auth/signUp";
    }

    public static String getStateListUrl() {
        return BASE_URL + "getStateList";
    }

    public static String getTeamJoinedListUrl() {
        return BASE_URL + "getTeamJoinedList";
    }

    public static String getTeamMemberRequestListUrl() {
        return BASE_URL + "getTeamMemberRequestList";
    }

    public static String getTermsConditionsUrl() {
        return BASE_URL + "getTermsConditions";
    }

    public static String getUpdateBusinessDetailsUrl() {
        return BASE_URL + "updateBusinessDetails";
    }

    /**
     * Target of FcmService's token update, which is posted each time Firebase issues a new token.
     */
    public static String getUpdateDeviceTokenUrl() {
        return BASE_URL + "updateDeviceToken";
    }

    public static String getUpdatePhoneNoUrl() {
        return BASE_URL + "updatePhoneNo";
    }

    public static String getUpdateProductUrl() {
        return BASE_URL + "updateProduct";
    }

    public static String getUpdateServiceUrl() {
        return BASE_URL + "updateService";
    }

    public static String getUploadProfilePicUrl() {
        return BASE_URL + "uploadProfilePic";
    }

    public static String getUploadResumeUrl() {
        return BASE_URL + "uploadResume";
    }

    public static String getDonationCheckoutUrl() {
        return BASE_URL + "donationCheckout";
    }

    public static String getFaqListUrl() {
        return BASE_URL + "getFaqList";
    }

    public static String getSaveRatingUrl() {
        return BASE_URL + "saveRating";
    }

}
