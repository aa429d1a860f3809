// Stand-in for the app's API server (the real one can't be had): the directory lists of farmers, manufacturers,
// resellers, service providers and job seekers, and the rating of an account.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Directory {

    private static final int PER_PAGE = 10;

    static void register() {
        ApiServer.route("getFarmerList", true, call -> companies(call, "FARMER", "farmerList"));
        ApiServer.route("getManufacturerList", true, call -> companies(call, "MANUFACTURER", "manufacturerList"));
        ApiServer.route("getResellerList", true, call -> companies(call, "RESELLER", "resellerList"));
        ApiServer.route("getServiceProviderList", true,
                call -> companies(call, "SERVICE_PROVIDER", "serviceProviderList"));
        ApiServer.route("getJobSeekerList", true, Directory::jobSeekers);
        ApiServer.route("saveRating", true, Directory::saveRating);
    }

    private static Reply companies(Call call, String userType, String key) {
        int categoryId = call.num("productCategoryId");
        String state = filter(call.str("state"));
        String district = filter(call.str("district"));
        String pincode = call.str("pincode").trim();
        String searchKey = call.str("searchKey").trim().toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (Account a : Store.accounts) {
            if (!userType.equals(a.userType)) {
                continue;
            }
            if (categoryId != 0 && !Catalog.hasCategory(a.userId, categoryId)) {
                continue;
            }
            Account.Business b = a.business;
            if (!state.isEmpty() && !state.equalsIgnoreCase(place(b == null ? null : b.state, a.state))) {
                continue;
            }
            if (!district.isEmpty()
                    && !district.equalsIgnoreCase(place(b == null ? null : b.district, a.district))) {
                continue;
            }
            if (!pincode.isEmpty() && !pincode.equals(place(b == null ? null : b.pincode, a.pincode))) {
                continue;
            }
            if (!searchKey.isEmpty() && !contains(a.name, searchKey)
                    && !(b != null && contains(b.businessName, searchKey))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", a.userId);
            row.addProperty("name", text(a.name));
            row.addProperty("address", text(a.address));
            row.addProperty("image", text(a.profilePic));
            row.addProperty("avgRating", a.avgRating());
            row.add("businessDetails", a.businessJson());
            rows.add(row);
        }
        JsonObject payload = new JsonObject();
        payload.add(key, Store.page(rows, call.page(), PER_PAGE));
        return Reply.ok("", payload);
    }

    private static Reply jobSeekers(Call call) {
        String keySkills = call.str("keySkills").trim().toLowerCase();
        String qualification = call.str("qualification").trim().toLowerCase();
        List<JsonObject> rows = new ArrayList<>();
        for (Account a : Store.accounts) {
            if (!"JOB_SEEKER".equals(a.userType)) {
                continue;
            }
            if (!keySkills.isEmpty() && !contains(a.keySkills, keySkills)) {
                continue;
            }
            if (!qualification.isEmpty() && !contains(a.qualification, qualification)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", text(a.name));
            row.addProperty("profilePic", text(a.profilePic));
            row.addProperty("qualification", text(a.qualification));
            row.addProperty("keySkills", text(a.keySkills));
            row.addProperty("userType", text(a.userType));
            row.addProperty("membershipLevel", text(a.membershipLevel));
            row.addProperty("membershipNo", text(a.membershipNo));
            row.addProperty("adminHelper", text(a.adminHelper));
            row.addProperty("aadhaarCardNo", text(a.aadhaarCardNo));
            row.addProperty("gender", text(a.gender));
            row.addProperty("dob", text(a.dob));
            row.addProperty("address", text(a.address));
            row.addProperty("passingYear", text(a.passingYear));
            row.addProperty("resumeUrl", a.resumeUrl == null || a.resumeUrl.isEmpty() ? "NA" : a.resumeUrl);
            rows.add(row);
        }
        JsonObject payload = new JsonObject();
        payload.add("jobSeekerList", Store.page(rows, call.page(), PER_PAGE));
        return Reply.ok("", payload);
    }

    private static Reply saveRating(Call call) {
        int ratingTo = call.num("ratingTo");
        int rating = call.num("rating");
        Account to = Store.account(ratingTo);
        if (to == null) {
            return Reply.fail("No such account");
        }
        if (to.userId == call.user.userId) {
            return Reply.fail("You cannot rate yourself");
        }
        if (rating < 1 || rating > 5) {
            return Reply.fail("The rating must be from 1 to 5");
        }
        to.ratings.put(call.user.userId, rating);
        return Reply.ok("Rating saved");
    }

    /** "null", "" or an absent filter value means no filter. */
    private static String filter(String value) {
        String v = value.trim();
        return v.equalsIgnoreCase("null") ? "" : v;
    }

    /** The business value when there is one, else the account's own. */
    private static String place(String business, String own) {
        if (business != null && !business.trim().isEmpty()) {
            return business.trim();
        }
        return own == null ? "" : own.trim();
    }

    private static boolean contains(String value, String lowerKey) {
        return value != null && value.toLowerCase().contains(lowerKey);
    }

    static String text(String value) {
        return value == null ? "" : value;
    }
}
